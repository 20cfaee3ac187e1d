/*
 * Loads Program rows through the generic base loader with a fixed constructor configuration and
 * exposes the results typed as programs.
 */
package org.dalneto.android.database.loaders;

import android.content.Context;

import java.util.List;

import org.dalneto.android.models.Program;

public class DBProgramsLoader extends DBResourceLoader<Program> {

    public final static Program PROTOTYPE = new Program();

    public DBProgramsLoader(Context context) {
        super(context, PROTOTYPE, -1);
    }

    public List<Program> getPrograms() {
        return getResources();
    }

}
