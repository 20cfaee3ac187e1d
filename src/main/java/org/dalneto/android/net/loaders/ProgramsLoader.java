package org.dalneto.android.net.loaders;

import android.content.Context;

import java.util.List;

import org.dalneto.android.models.Program;
import org.dalneto.android.net.RestClient;
import org.dalneto.android.utils.StringUtils;

/**
 * Loads all programs from the WNYC API. This loader also prepares
 * all loaded programs for caching by updating the local database
 * cache.
 */
public class ProgramsLoader extends AbstractProgramLoader<Program> {

    public ProgramsLoader(Context context) {
        super(context);
    }

    @Override
    protected List<Program> loadNetResources() {
        return RestClient.getPrograms();
    }

    @Override
    protected boolean isSupported(Program program) {
        return super.isSupported(program) &&
                !StringUtils.isEmpty(program.getId()) &&
                !StringUtils.isEmpty(program.getTitle()) &&
                !StringUtils.isEmpty(program.getType());
    }
}
