/*
 * Defines the SQLite schema for per-program color themes: the table name, its content path, its
 * column names, the CREATE statement and the projection array. The instance getters expose the
 * same static constants through the WnycTable contract. The static onCreate and onUpgrade hooks
 * run the schema statements against a database passed in by the caller.
 */
package org.dalneto.android.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

@Instrumented
public class AppThemeTable implements WnycTable, WnycBaseColumns {

    /**
     * Content path used in URIs; it differs from the SQL table name in NAME, so the two cannot be
     * used interchangeably.
     */
    public static final String PATH = "app_themes";

    public static final String NAME = "app_theme";

    /**
     * Integer key of the owning program, matched against program._id rather than the program name
     * that the episode and history tables use.
     */
    public static final String COLUMN_PROGRAM_ID = "program_id";

    /**
     * All color columns below are stored as TEXT, so the schema itself does not check their
     * format.
     */
    public static final String COLUMN_TEXT_COLOR = "text_color";

    public static final String COLUMN_BACKGROUND_COLOR = "background_color";

    public static final String COLUMN_BACKGROUND_IMAGE_OVERLAY_COLOR = "background_image_overlay_color";

    public static final String COLUMN_PROGRESS_SLIDER_MIN_TRACK_COLOR = "progress_slider_min_track_color";

    public static final String COLUMN_PROGRESS_SLIDER_BUFFER_TRACK_COLOR = "progress_slider_buffer_track_color";

    public static final String COLUMN_PROGRESS_SLIDER_MAX_TRACK_COLOR = "progress_slider_max_track_color";

    public static final String COLUMN_PLEDGE_BUTTON_BACKGROUND_COLOR = "pledge_button_background_color";

    public static final String COLUMN_PLEDGE_BUTTON_TEXT_COLOR = "pledge_button_text_color";

    public static final String COLUMN_DIAMOND_BUTTON_BACKGROUND_COLOR = "diamond_button_background_color";

    public static final String COLUMN_DIAMOND_BUTTON_CONTENT_COLOR = "diamond_button_content_color";

    public static final String COLUMN_PLAYBACK_CONTROL_BACKGROUND_COLOR = "playback_control_background_color";

    public static final String COLUMN_PLAYBACK_CONTROL_BUTTON_COLOR = "playback_control_button_color";

    public static final String COLUMN_BUFFER_VIEW_COLOR = "buffer_view_color";

    public static final String COLUMN_TINT_COLOR = "tint_color";

    /**
     * program_id declares ON DELETE CASCADE, so removing a program also removes its theme rows
     * when SQLite foreign keys are enforced.
     */
    public static final String TABLE_CREATE =
                    "CREATE TABLE " + NAME  +
                    "(" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_PROGRAM_ID + " INTEGER REFERENCES program(_id) ON DELETE CASCADE, " +
                    COLUMN_TEXT_COLOR + " TEXT, " +
                    COLUMN_BACKGROUND_COLOR + " TEXT, " +
                    COLUMN_BACKGROUND_IMAGE_OVERLAY_COLOR + " TEXT, " +
                    COLUMN_PROGRESS_SLIDER_MIN_TRACK_COLOR + " TEXT, " +
                    COLUMN_PROGRESS_SLIDER_BUFFER_TRACK_COLOR + " TEXT, " +
                    COLUMN_PROGRESS_SLIDER_MAX_TRACK_COLOR + " TEXT, " +
                    COLUMN_PLEDGE_BUTTON_BACKGROUND_COLOR + " TEXT, " +
                    COLUMN_PLEDGE_BUTTON_TEXT_COLOR + " TEXT, " +
                    COLUMN_DIAMOND_BUTTON_BACKGROUND_COLOR + " TEXT, " +
                    COLUMN_DIAMOND_BUTTON_CONTENT_COLOR + " TEXT, " +
                    COLUMN_PLAYBACK_CONTROL_BACKGROUND_COLOR + " TEXT, " +
                    COLUMN_PLAYBACK_CONTROL_BUTTON_COLOR + " TEXT, " +
                    COLUMN_BUFFER_VIEW_COLOR + " TEXT, " +
                    COLUMN_TINT_COLOR + " TEXT" +
                    ");";

    /**
     * Projection in the same order as the CREATE statement; adding a column means updating both
     * this array and TABLE_CREATE, plus an onUpgrade step for existing databases.
     */
    public final static String[] COLUMNS = new String[]{
            _ID,
            COLUMN_PROGRAM_ID,
            COLUMN_TEXT_COLOR,
            COLUMN_BACKGROUND_COLOR,
            COLUMN_BACKGROUND_IMAGE_OVERLAY_COLOR,
            COLUMN_PROGRESS_SLIDER_MIN_TRACK_COLOR,
            COLUMN_PROGRESS_SLIDER_BUFFER_TRACK_COLOR,
            COLUMN_PROGRESS_SLIDER_MAX_TRACK_COLOR,
            COLUMN_PLEDGE_BUTTON_BACKGROUND_COLOR,
            COLUMN_PLEDGE_BUTTON_TEXT_COLOR,
            COLUMN_DIAMOND_BUTTON_BACKGROUND_COLOR,
            COLUMN_DIAMOND_BUTTON_CONTENT_COLOR,
            COLUMN_PLAYBACK_CONTROL_BACKGROUND_COLOR,
            COLUMN_PLAYBACK_CONTROL_BUTTON_COLOR,
            COLUMN_BUFFER_VIEW_COLOR,
            COLUMN_TINT_COLOR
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
            // Sends the statement through the instrumentation wrapper so the call is recorded; the
            // else branch executes it directly on the database.
            SQLiteInstrumentation.execSQL(db, TABLE_CREATE);
        } else {
            db.execSQL(TABLE_CREATE);
        }
    }

    /**
     * Version changes leave this table untouched, so a column added to TABLE_CREATE would reach
     * only freshly created databases.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, final int newVersion) {
    }
}
