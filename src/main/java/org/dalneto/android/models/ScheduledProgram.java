/*
 * Extends a program with a broadcast window in epoch milliseconds, plus an extra integer carried
 * through parcels that starts at -1. get copies the window from a ProgramInstance onto that
 * instance's program. isSameScheduledSegment treats two entries as the same airing when their
 * program names and end times match.
 */
package org.dalneto.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.dalneto.android.utils.DateUtils;

public class ScheduledProgram extends Program {
    private long startTimeMillis;
    private long endTimeMillis;
    /**
     * Starts at -1 and is otherwise changed only by readFromParcel.
     */
    private int timeProgressedWhenStreamEntered = -1;

    protected ScheduledProgram(Parcel in) {
        // Calls the no-argument superclass constructor, then this class's readFromParcel, which
        // reads the Program fields before the three schedule fields.
        super();
        readFromParcel(in);
    }

    public ScheduledProgram(Date startTime, Date endTime) {
        super();
        this.startTimeMillis = startTime.getTime();
        this.endTimeMillis = endTime.getTime();
    }

    /**
     * Sets the times on whatever object getProgram returns. A null program is returned as null
     * with nothing set.
     */
    public static ScheduledProgram get(ProgramInstance programInstance) {
        ScheduledProgram scheduledProgram = programInstance.getProgram();
        if (scheduledProgram != null) {
            scheduledProgram.setStartTimeMillis(DateUtils.getWnycBroadcastTimeMillis(programInstance.getStartDate()));
            scheduledProgram.setEndTimeMillis(DateUtils.getWnycBroadcastTimeMillis(programInstance.getEndDate()));
        }
        return scheduledProgram;
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        startTimeMillis = source.readLong();
        endTimeMillis = source.readLong();
        timeProgressedWhenStreamEntered = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(startTimeMillis);
        dest.writeLong(endTimeMillis);
        dest.writeInt(timeProgressedWhenStreamEntered);
    }

    public boolean isSameScheduledSegment(ScheduledProgram scheduledProgram) {
        // Start times are ignored, so the same program airing 10:00–11:00 and 10:30–11:00 counts
        // as one segment. A null argument makes equals false, so the end-time comparison is never
        // reached.
        return equals(scheduledProgram) && this.getEndTimeMillis() == scheduledProgram.getEndTimeMillis();
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(long startTime) {
        this.startTimeMillis = startTime;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public void setEndTimeMillis(long endTime) {
        this.endTimeMillis = endTime;
    }

    public static final Parcelable.Creator<ScheduledProgram> CREATOR = new Parcelable.Creator<ScheduledProgram>() {
        public ScheduledProgram createFromParcel(Parcel in) {
            return new ScheduledProgram(in);
        }

        public ScheduledProgram[] newArray(int size) {
            return new ScheduledProgram[size];
        }
    };

}
