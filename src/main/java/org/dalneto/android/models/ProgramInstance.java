/*
 * Gson-mapped value for one scheduled airing, holding its start and end times as raw strings and
 * the program aired.
 */
package org.dalneto.android.models;

import com.google.gson.annotations.SerializedName;

public class ProgramInstance {
    /**
     * The JSON keys differ from the field names.
     */
    @SerializedName("startTime")
    private String startDate;
    @SerializedName("endTime")
    private String endDate;
    @SerializedName("program")
    private ScheduledProgram program;

    public String getStartDate() { return startDate; }
    public String getEndDate() { return endDate; }
    public ScheduledProgram getProgram() { return program; }
}
