/*
 * Describes one history record: its time, program, episode and broadcast type.
 */
package org.dalneto.android.models;

public interface HistoryEntry {
    long getTimestamp();
    Program getProgram();
    Episode getEpisode();
    BroadcastType getType();
}
