/*
 * Creates and upgrades the app's database by delegating to each table's static onCreate and
 * onUpgrade, and turns on SQLite foreign-key enforcement for connections. The order of the calls
 * in onCreate and onUpgrade is the order in which the schema is built or migrated.
 */
package org.dalneto.android.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import org.dalneto.android.database.tables.AppThemeTable;
import org.dalneto.android.database.tables.EpisodeAttributesTable;
import org.dalneto.android.database.tables.EpisodeTable;
import org.dalneto.android.database.tables.ListeningHistoryTable;
import org.dalneto.android.database.tables.PlatformEventItemViewTable;
import org.dalneto.android.database.tables.PlatformEventListenActionTable;
import org.dalneto.android.database.tables.ProgramTable;

@Instrumented
public class WnycSQLiteHelper extends SQLiteOpenHelper {
  /**
   * The null factory gives default cursors. The version is compared with the stored one to decide
   * whether onCreate or onUpgrade runs.
   */
  public WnycSQLiteHelper(Context context, String dbName, int dbVersion) {
    super(context, dbName, null, dbVersion);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    AppThemeTable.onCreate(db);
    EpisodeTable.onCreate(db);
    EpisodeAttributesTable.onCreate(db);
    ProgramTable.onCreate(db);
    ListeningHistoryTable.onCreate(db);
    PlatformEventItemViewTable.onCreate(db);
    PlatformEventListenActionTable.onCreate(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Every table receives both versions and decides for itself which steps apply.
    AppThemeTable.onUpgrade(db, oldVersion, newVersion);
    EpisodeTable.onUpgrade(db, oldVersion, newVersion);
    EpisodeAttributesTable.onUpgrade(db, oldVersion, newVersion);
    ProgramTable.onUpgrade(db, oldVersion, newVersion);
    ListeningHistoryTable.onUpgrade(db, oldVersion, newVersion);
    PlatformEventItemViewTable.onUpgrade(db, oldVersion, newVersion);
    PlatformEventListenActionTable.onUpgrade(db, oldVersion, newVersion);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public void onConfigure(SQLiteDatabase db) {
    super.onOpen(db);
    // Enforcement is set per connection, so on API 16 and later it is switched on each time a
    // connection is configured.
    db.setForeignKeyConstraintsEnabled(true);
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);
    // before API 16 foreign keys can only be enabled with a pragma
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      if (!(db instanceof SQLiteDatabase)) {
        db.execSQL("PRAGMA foreign_keys=ON;");
      } else {
        SQLiteInstrumentation.execSQL(db, "PRAGMA foreign_keys=ON;");
      }
    }
  }
}
