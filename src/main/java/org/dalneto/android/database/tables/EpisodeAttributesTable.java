/*
 * Defines the SQLite table of descriptive details for an episode, linked by the episode's wnyc_id
 * text rather than its row id. onCreate builds it with every current column. onUpgrade gives
 * databases at version 8 or below the same shape by adding the authors column.
 */
package org.dalneto.android.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

@Instrumented
public class EpisodeAttributesTable implements WnycTable, WnycBaseColumns {
    /**
     * Path and table name are the same string here.
     */
    public static final String PATH = "episode_attributes";

    public static final String NAME = "episode_attributes";

    /**
     * Holds EpisodeTable.COLUMN_WNYC_ID, not the episode _id; deleting that episode cascades to
     * these rows.
     */
    public static final String COLUMN_EPISODE_ID = "episode_id";

    public static final String COLUMN_EPISODE_AUDIO = "audio";

    public static final String COLUMN_DESCRIPTION = "description";

    /**
     * Defaults to 0 when an insert omits it.
     */
    public static final String COLUMN_EPISODE_DURATION = "duration";

    public static final String COLUMN_NEWS_DATE = "newsdate";

    /**
     * UNIQUE: inserting a second row with the same slug fails unless the insert specifies a
     * conflict strategy.
     */
    public static final String COLUMN_SLUG = "slug";

    public static final String COLUMN_EPISODE_URL = "episode_url";

    public static final String COLUMN_EPISODE_TITLE = "title";

    public static final String COLUMN_EPISODE_AUTHORS = "authors";

    public static final String TABLE_CREATE =
            "CREATE TABLE " + NAME  +
                    "(" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_EPISODE_ID + " TEXT REFERENCES " + EpisodeTable.NAME + "(" + EpisodeTable.COLUMN_WNYC_ID + ") ON DELETE CASCADE, " +
                    COLUMN_EPISODE_AUDIO + " TEXT, " +
                    COLUMN_DESCRIPTION + " TEXT, " +
                    COLUMN_EPISODE_DURATION + " INTEGER DEFAULT 0, " +
                    COLUMN_NEWS_DATE + " TEXT, " +
                    COLUMN_SLUG + " TEXT UNIQUE, " +
                    COLUMN_EPISODE_URL + " TEXT, " +
                    COLUMN_EPISODE_TITLE + " TEXT," +
                    COLUMN_EPISODE_AUTHORS + " TEXT" +
                    ")";

    /**
     * Projection in the same order as the CREATE statement.
     */
    public final static String[] COLUMNS = new String[]{
            _ID,
            COLUMN_EPISODE_ID,
            COLUMN_EPISODE_AUDIO,
            COLUMN_DESCRIPTION,
            COLUMN_EPISODE_DURATION,
            COLUMN_NEWS_DATE,
            COLUMN_SLUG,
            COLUMN_EPISODE_URL,
            COLUMN_EPISODE_TITLE,
            COLUMN_EPISODE_AUTHORS,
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

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 final int newVersion) {
        // Example: upgrading from version 8 to 9 runs the ALTER and adds authors as a nullable
        // TEXT column. Upgrading from 9 or later skips it, and fresh installs already get the
        // column from TABLE_CREATE.
        if(oldVersion <= 8) {
            final String SQL;
            SQL = "ALTER TABLE "+NAME+" "+"ADD COLUMN "+COLUMN_EPISODE_AUTHORS+" TEXT;";
            if (db instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(db, SQL);
            } else {
                db.execSQL(SQL);
            }
        }
    }
}
