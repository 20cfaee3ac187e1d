/*
 * Base network loader for the episodes of one program; prepareResource sets the program given at
 * construction on each episode it receives and returns that same episode.
 */
package org.dalneto.android.net.loaders;

import android.content.Context;

import org.dalneto.android.models.Episode;
import org.dalneto.android.models.Program;

public abstract class AbstractEpisodeLoader<D extends Episode> extends NetResourceLoader<D> {

    protected final Program program;

    public AbstractEpisodeLoader(Context context, Program program) {
        super(context);
        this.program = program;
    }

    @Override
    protected D prepareResource(D episode) {
        episode.setProgram(program);
        return episode;
    }
}
