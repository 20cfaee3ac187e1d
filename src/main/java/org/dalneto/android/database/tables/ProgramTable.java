/*
 * Defines the SQLite schema for a program table holding title, image URL, description,
 * organizations, a unique name, type and the URLs for episodes and the show. NAME is the table
 * name used in SQL, while PATH is the separate value getPath returns. onCreate builds the table,
 * and onUpgrade changes nothing at any version.
 */
package org.dalneto.android.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

@Instrumented
public class ProgramTable implements WnycTable, WnycBaseColumns{
	public static final String NAME = "program";
	public static final String PATH = "programs";

	public static final String COLUMN_PROGRAM_NAME = "name";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_IMAGE_URL = "image_url";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_ORGANIZATIONS = "organizations";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_EPISODES_URL = "episodes_url";
	public static final String COLUMN_SHOW_URL = "show_url";
	
	/**
	 * The order here differs from the constant declarations: the name column sits sixth, matching
	 * its place in TABLE_CREATE.
	 */
	public static final String[] COLUMNS = new String[] {
		COLUMN_ID,
		COLUMN_TITLE,
		COLUMN_IMAGE_URL,
		COLUMN_DESCRIPTION,
		COLUMN_ORGANIZATIONS,
		COLUMN_PROGRAM_NAME,
		COLUMN_TYPE,
		COLUMN_EPISODES_URL,
		COLUMN_SHOW_URL
	};
	
	/**
	 * The UNIQUE constraint on the name column means a second row with the same name violates the
	 * constraint; how that conflict is resolved depends on the insert call used. Multiple NULL
	 * names are still allowed under SQLite rules.
	 */
	public static final String TABLE_CREATE = "CREATE TABLE " + NAME + "("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_TITLE + " TEXT, " 
			+ COLUMN_IMAGE_URL + " TEXT, "
			+ COLUMN_DESCRIPTION + " TEXT, "
			+ COLUMN_ORGANIZATIONS + " TEXT, "
			+ COLUMN_PROGRAM_NAME + " TEXT UNIQUE, "
			+ COLUMN_TYPE + " TEXT, "
			+ COLUMN_EPISODES_URL + " TEXT, "
			+ COLUMN_SHOW_URL + " TEXT" 
			+ ");";
			
	/**
	 * Executes TABLE_CREATE through SQLiteInstrumentation.execSQL for an SQLiteDatabase argument.
	 * It fails if the table already exists, since the SQL has no IF NOT EXISTS.
	 */
	public static void onCreate(SQLiteDatabase database) {
		if (database instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(database, TABLE_CREATE);
		} else {
			database.execSQL(TABLE_CREATE);
		}
	}

	/**
	 * Empty, so upgrading from any version keeps the existing table and its rows unchanged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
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
