/*
 * Builds a schedule list by blocking on the live stream list, taking the first stream's schedule
 * URL and converting each returned ProgramInstance with ScheduledProgram.get. isSupported adds
 * time checks on top of the base loader's own rules.
 */
package org.dalneto.android.net.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.dalneto.android.models.LiveStream;
import org.dalneto.android.models.ProgramInstance;
import org.dalneto.android.models.ScheduledProgram;
import org.dalneto.android.net.RestClient;

import timber.log.Timber;

public class ProgramScheduleLoader extends AbstractProgramLoader<ScheduledProgram> {

    public ProgramScheduleLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean isSupported(ScheduledProgram program) {
        // Start and end millis must both be strictly positive, so an entry with a zero time fails
        // even when the base check passes.
        return super.isSupported(program) &&
                program.getStartTimeMillis() > 0 &&
                program.getEndTimeMillis() > 0;
    }

    /** Today's schedule of the station's main stream, the first one the API lists. */
    @Override
    protected List<ScheduledProgram> loadNetResources() {
        List<ScheduledProgram> schedule = new ArrayList<>();
        // Any failure, including get(0) throwing on an empty stream list, is logged and the
        // entries added so far are returned, possibly none.
        try {
            LiveStream mainStream = RestClient.getWnycService().getLiveStreams().blockingFirst().getResults().get(0);
            for (ProgramInstance programInstance : RestClient.getWnycService().getSchedule(mainStream.getScheduleUrl()).blockingFirst()) {
                schedule.add(ScheduledProgram.get(programInstance));
            }
        } catch (Exception e) {
            Timber.e(e, "Failure loading the schedule");
        }
        return schedule;
    }
}
