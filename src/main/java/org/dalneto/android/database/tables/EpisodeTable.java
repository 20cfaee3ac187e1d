/*
 * Defines the SQLite schema for episodes and their local playback and download state. Its wnyc_id
 * column is the key that EpisodeAttributesTable and ListeningHistoryTable reference. Renaming it
 * or dropping its UNIQUE constraint therefore affects those tables' foreign keys. onCreate issues
 * TABLE_CREATE, and onUpgrade makes no changes.
 */
package org.dalneto.android.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

@Instrumented
public class EpisodeTable implements WnycTable, WnycBaseColumns {
    public static final String PATH = "episodes";

    public static final String NAME = "episode";

    /**
     * Text id that is unique per row; other tables point at this instead of _id.
     */
    public static final String COLUMN_WNYC_ID = "wnyc_id";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_LAST_LISTEN = "last_listen";

    public static final String COLUMN_AUDIO_PROGRESS = "audio_progress";

    /**
     * Holds the program's name, matching program(name), unlike AppThemeTable, which keys on
     * program._id.
     */
    public static final String COLUMN_PROGRAM_ID = "program_id";

    /**
     * From here on every integer column defaults to 0, while last_listen and audio_progress above
     * have no default and stay NULL when an insert omits them.
     */
    public static final String COLUMN_SAVED = "saved";

    public static final String COLUMN_LOCAL_FILE_NAME = "local_file_name";

    public static final String COLUMN_TOTAL_BYTE_COUNT = "total_byte_count";

    public static final String COLUMN_LOCAL_FILE_SIZE = "local_file_size";

    public static final String COLUMN_DOWNLOAD_STATUS = "download_status";

    public static final String COLUMN_LAST_SEEN_DATE = "last_seen_date";

    public static final String COLUMN_NOTIFICATION_DATE = "notification_date";

    public static final String TABLE_CREATE =
            "CREATE TABLE " + NAME  +
                    "(" +
                      _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                      COLUMN_WNYC_ID + " TEXT UNIQUE, " +
                      COLUMN_TYPE + " TEXT, " +
                      COLUMN_LAST_LISTEN + " INTEGER, " +
                      COLUMN_AUDIO_PROGRESS + " INTEGER, " +
                      COLUMN_PROGRAM_ID + " TEXT REFERENCES program(name) ON DELETE CASCADE, " +
                      COLUMN_SAVED + " INTEGER DEFAULT 0, " +
                      COLUMN_LOCAL_FILE_NAME + " TEXT, " +
                      COLUMN_TOTAL_BYTE_COUNT + " INTEGER DEFAULT 0, " +
                      COLUMN_LOCAL_FILE_SIZE + " INTEGER DEFAULT 0, " +
                      COLUMN_DOWNLOAD_STATUS + " INTEGER DEFAULT 0, " +
                      COLUMN_LAST_SEEN_DATE + " INTEGER DEFAULT 0, " +
                      COLUMN_NOTIFICATION_DATE + " INTEGER DEFAULT 0" +
                    ");";

    /**
     * Projection in the same order as the CREATE statement, used by getColumns.
     */
    public final static String[] COLUMNS = new String[] {
            _ID,
            COLUMN_WNYC_ID,
            COLUMN_TYPE,
            COLUMN_LAST_LISTEN,
            COLUMN_AUDIO_PROGRESS,
            COLUMN_PROGRAM_ID,
            COLUMN_SAVED,
            COLUMN_LOCAL_FILE_NAME,
            COLUMN_TOTAL_BYTE_COUNT,
            COLUMN_LOCAL_FILE_SIZE,
            COLUMN_DOWNLOAD_STATUS,
            COLUMN_LAST_SEEN_DATE,
            COLUMN_NOTIFICATION_DATE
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
     * Makes no schema change on any version step.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 final int newVersion) {
    }

}
