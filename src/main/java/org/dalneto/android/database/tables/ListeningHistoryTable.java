/*
 * Defines the SQLite table that logs each listening event with its start time, type, and the
 * program or episode it belongs to. Path and table name share one string, and onUpgrade leaves the
 * schema unchanged.
 */
package org.dalneto.android.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

@Instrumented
public class ListeningHistoryTable implements WnycTable, WnycBaseColumns {
    public static final String PATH = "listeninghistory";

    public static final String NAME = "listeninghistory";

    /**
     * NOT NULL, so every insert must supply a start time; the type column has the same rule.
     */
    public static final String COLUMN_STARTED_AT = "started_at";

    /**
     * Both references cascade: deleting the program (matched by name) or the episode (matched by
     * wnyc_id) removes its history rows.
     */
    public static final String COLUMN_PROGRAM_ID = "program_id";

    public static final String COLUMN_EPISODE_ID = "episode_id";

    public static final String COLUMN_TYPE = "type";

    public static final String TABLE_CREATE =
            "CREATE TABLE " + NAME  +
                    "(" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_STARTED_AT + " INTEGER NOT NULL, " +
                    COLUMN_PROGRAM_ID + " TEXT REFERENCES program(name) ON DELETE CASCADE, " +
                    COLUMN_EPISODE_ID + " TEXT REFERENCES " + EpisodeTable.NAME + "(" + EpisodeTable.COLUMN_WNYC_ID + ") ON DELETE CASCADE, " +
                    COLUMN_TYPE + " INTEGER NOT NULL" +
                    ");";

    public final static String[] COLUMNS = new String[] {
            _ID,
            COLUMN_STARTED_AT,
            COLUMN_PROGRAM_ID,
            COLUMN_EPISODE_ID,
            COLUMN_TYPE
    };

    public String getPath() {
        return PATH;
    }

    public String getName() {
        return NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    public static void onCreate(SQLiteDatabase db) {
        if (db instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(db, TABLE_CREATE);
        } else {
            db.execSQL(TABLE_CREATE);
        }
    }

    /**
     * No schema change is applied on upgrade.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
