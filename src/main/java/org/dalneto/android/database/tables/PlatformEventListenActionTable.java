/*
 * Defines the SQLite schema for a table of listen-action events, one row per recorded action.
 * Action, audio type, item type, mobile screen and timestamp are stored as TEXT, while cmsId,
 * current audio position, delta and stream id are INTEGER. The static onCreate and onUpgrade build
 * the table from TABLE_CREATE, and instances return the name, path and columns through the table
 * interface.
 */
package org.dalneto.android.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

@Instrumented
public class PlatformEventListenActionTable implements WnycTable, WnycBaseColumns {
	
	public static final String NAME = "platformEventListenAction";
	public static final String PATH = NAME;

    public static final String COLUMN_ACTION = "action";
    public static final String COLUMN_AUDIO_TYPE = "audioType";
    public static final String COLUMN_CMS_ID = "cmsId";
    public static final String COLUMN_CURRENT_AUDIO_POSITION = "currentAudioPosition";
    public static final String COLUMN_DELTA = "delta";
    public static final String COLUMN_ITEM_TYPE = "itemType";
    public static final String COLUMN_MOBILE_SCREEN = "mobileScreen";
    public static final String COLUMN_STREAM_ID = "streamId";
    public static final String COLUMN_TIMESTAMP = "timestamp";

	
	/**
	 * Follows the column order of TABLE_CREATE, so index i here names the i-th defined column.
	 */
	public static final String[] COLUMNS = new String[] {
		COLUMN_ID,
		COLUMN_ACTION,
		COLUMN_AUDIO_TYPE,
		COLUMN_CMS_ID,
		COLUMN_CURRENT_AUDIO_POSITION,
		COLUMN_DELTA,
		COLUMN_ITEM_TYPE,
		COLUMN_MOBILE_SCREEN,
		COLUMN_STREAM_ID,
		COLUMN_TIMESTAMP

	};
	
	/**
	 * Every column except the id is nullable and has no default, so an insert that omits a column
	 * stores NULL there.
	 */
	public static final String TABLE_CREATE = "CREATE TABLE " + NAME + "("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_ACTION + " TEXT, " 
            + COLUMN_AUDIO_TYPE + " TEXT, " 
            + COLUMN_CMS_ID + " INTEGER, " 
            + COLUMN_CURRENT_AUDIO_POSITION + " INTEGER, " 
            + COLUMN_DELTA + " INTEGER, " 
            + COLUMN_ITEM_TYPE + " TEXT, " 
            + COLUMN_MOBILE_SCREEN + " TEXT, " 
            + COLUMN_STREAM_ID + " INTEGER, "
            + COLUMN_TIMESTAMP + " TEXT" 
			+ ");";

    /**
     * Sends the create statement through SQLiteInstrumentation.execSQL for an SQLiteDatabase
     * argument. Because the SQL has no IF NOT EXISTS, calling it twice on one database fails.
     */
    public static void onCreate(SQLiteDatabase database) {
		if (database instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(database, TABLE_CREATE);
		} else {
			database.execSQL(TABLE_CREATE);
		}
    }
	
	/**
	 * Builds the table only for databases older than version 9. For example, upgrading from 7
	 * creates it, and upgrading from 9 does nothing, which avoids re-creating an existing table.
	 * The target version plays no part.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 9) {
			onCreate(db);
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getPath() {
		return PATH;
	}

	@Override
	public String[] getColumns() {
		return COLUMNS;
	}
}
