package org.dalneto.android.net.loaders;

import android.content.Context;

import java.util.List;

import org.dalneto.android.models.ScheduledProgram;

public class ProgramScheduleLoader extends AbstractProgramLoader<ScheduledProgram> {

    public ProgramScheduleLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean isSupported(ScheduledProgram program) {
        return super.isSupported(program) &&
                program.getStartTimeMillis() > 0 &&
                program.getEndTimeMillis() > 0;
    }

    @Override
    protected List<ScheduledProgram> loadNetResources() {
        return null;
      
    }
}
