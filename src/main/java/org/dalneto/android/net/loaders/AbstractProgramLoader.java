/*
 * Base network loader for programs; prepareResource loads the default app theme when a program's
 * theme is incomplete, then returns the result of MediaContentIdUtils.convertWnycIdToGuid.
 */
package org.dalneto.android.net.loaders;

import android.content.Context;

import org.dalneto.android.models.Program;
import org.dalneto.android.utils.MediaContentIdUtils;

public abstract class AbstractProgramLoader<D extends Program> extends NetResourceLoader<D> {

    public AbstractProgramLoader(Context context) {
        super(context);
    }

    @Override
    protected D prepareResource(D program) {
        if (!program.isAppThemeComplete()) {
            program.loadDefaultAppTheme();
        }
        return MediaContentIdUtils.convertWnycIdToGuid(program);
    }
}
