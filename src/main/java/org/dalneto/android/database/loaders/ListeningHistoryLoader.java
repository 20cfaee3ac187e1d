/*
 * Loads listening history entries, by default with no filter and newest first by start time, and
 * lets callers narrow the query to a start-time window. The static query helpers feed the
 * one-argument constructor, while setListeningWindowSelection replaces the stored selection and
 * its arguments.
 */
package org.dalneto.android.database.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.dalneto.android.database.DBUtils;
import org.dalneto.android.database.tables.ListeningHistoryTable;
import org.dalneto.android.models.ListeningHistoryEntry;

public class ListeningHistoryLoader extends DBResourceLoader<ListeningHistoryEntry> {

    /**
     * Bounds at or below this value count as not given, so a zero or negative time leaves that
     * side of the window open.
     */
    public static final int TIMEFRAME_VALUE_UNSPECIFIED = 0;

    public final static ListeningHistoryEntry PROTOTYPE = new ListeningHistoryEntry();

    public ListeningHistoryLoader(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, PROTOTYPE, projection, selection, selectionArgs, sortOrder);
    }

    public ListeningHistoryLoader(Context context) {
        // The helpers are static because only static members can be used in the arguments to
        // this().
        this(context, null, getQuerySelection(), getQuerySelectionArgs(), getQuerySortOrder());
    }

    public void setListeningWindowSelection(long fromTime, long toTime) {
        final String columnStartedAt = DBUtils.getQualifiedColumn(ListeningHistoryTable.NAME, ListeningHistoryTable.COLUMN_STARTED_AT);

        StringBuilder selectionBuilder = new StringBuilder();
        List<Long> selectionArgsList = new ArrayList<>();

        if(fromTime > TIMEFRAME_VALUE_UNSPECIFIED) {
            selectionBuilder.append(columnStartedAt).append(">=?");
            selectionArgsList.add(fromTime);
        }

        if(toTime > TIMEFRAME_VALUE_UNSPECIFIED) {
            if(!selectionArgsList.isEmpty()) {
                selectionBuilder.append(" AND ");
            }
            selectionBuilder.append(columnStartedAt).append("<=?");
            selectionArgsList.add(toTime);
        }

        // With neither bound set the method returns early and keeps whatever selection and
        // arguments the loader already had.
        if(selectionArgsList.isEmpty()) {
            return;
        }

        // Example: fromTime 100 and toTime 200 give "started_at>=? AND started_at<=?" with the
        // column qualified by the table name, and arguments "100", "200"; only toTime 200 gives
        // just the "<=?" clause and "200".
        String[] selectionArgs = new String[selectionArgsList.size()];
        for(int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(selectionArgsList.get(i));
        }

        setSelection(selectionBuilder.toString());
        setSelectionArgs(selectionArgs);
    }

    public List<ListeningHistoryEntry> getEntries() {
        return getResources();
    }

    protected static String getQuerySortOrder() {
        return DBUtils.getQualifiedColumn(ListeningHistoryTable.NAME, ListeningHistoryTable.COLUMN_STARTED_AT) + " DESC";
    }
    protected static String getQuerySelection() {
        return null;
    }

    protected static String[] getQuerySelectionArgs() {
        return null;
    }
}
