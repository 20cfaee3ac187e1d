/*
 * Exposes the app's SQLite tables through a content provider keyed by URI. A UriMatcher turns each
 * path into a numeric code, and a sparse array turns that code into a table name. Collection paths
 * get codes 1 to 7, and their "/#" item paths get the same code plus 100. Because of this, query,
 * update and delete use match % 100 to pick shared joins and match > 100 to add an _id filter.
 * Queries on episodes, programs and listening history join related tables and rename columns
 * through projection maps built once in onCreate. Each public method has an overload that takes an
 * already resolved table, and only the URI-based entry points notify observers after a change.
 */
package org.dalneto.android.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.dalneto.android.R;
import org.dalneto.android.database.tables.AppThemeTable;
import org.dalneto.android.database.tables.EpisodeAttributesTable;
import org.dalneto.android.database.tables.EpisodeTable;
import org.dalneto.android.database.tables.ListeningHistoryTable;
import org.dalneto.android.database.tables.ProgramTable;
import org.dalneto.android.database.tables.WnycTable;

@Instrumented
public class WnycContentProvider extends ContentProvider {

  public static final String AUTHORITY = "org.dalneto.android.data";
  public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);

  /**
   * Collection codes run from 1 to 7, and each item code is its collection code plus
   * URI_MATCH_ITEM_DELIMITER, e.g. 101 for episodes/#. Any new route must keep this pattern so the
   * modulo and greater-than tests further down still work.
   */
  private static final int URI_MATCH_EPISODES = 1;
  private final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  /**
   * Maps every matcher code, collection and item alike, to its table name. An unmatched URI yields
   * NO_MATCH (-1), which has no entry here, so the lookup gives null.
   */
  private final SparseArray<String> uriMatchTablesMap = new SparseArray<>();

  private final static int URI_MATCH_ITEM_DELIMITER = 100;
  private static final int URI_MATCH_EPISODE_ID = 101;
  private static final int URI_MATCH_EPISODE_ATTRIBUTES = 2;
  private static final int URI_MATCH_EPISODE_ATTRIBUTES_ID = 102;
  private static final int URI_MATCH_PROGRAMS = 3;
  private static final int URI_MATCH_PROGRAM_ID = 103;
  private static final int URI_MATCH_APP_THEMES = 4;
  private static final int URI_MATCH_APP_THEME_ID = 104;
  private static final int URI_MATCH_LISTENING_HISTORY = 5;
  private static final int URI_MATCH_LISTENING_HISTORY_ID = 105;
  private static final int URI_MATCH_PLATFORM_EVENT_ITEM_VIEW = 6;
  private static final int URI_MATCH_PLATFORM_EVENT_ITEM_VIEW_ID = 106;
  private static final int URI_MATCH_PLATFORM_EVENT_LISTEN_ACTION = 7;
  private static final int URI_MATCH_PLATFORM_EVENT_LISTEN_ACTION_ID = 107;

  private Context context;
  private WnycSQLiteHelper sqLiteHelper;

  /**
   * Built in onCreate. Keys are table-qualified column names, and values are the SELECT
   * expressions with their aliases, which SQLiteQueryBuilder uses to translate the caller's
   * projection.
   */
  private Map<String, String> episodeQueryProjectionMap;
  private Map<String, String> programQueryProjectionMap;
  private Map<String, String> listeningHistoryQueryProjectionMap;

  @Override
  public boolean onCreate() {
    context = getContext();
    // Without a context, neither string resources nor the database can be reached, so the provider
    // reports that it failed to start.
    if (null == context) {
      return false;
    }

    // The matcher, table map and helper must be ready before any request arrives. The helper only
    // records name and version; the database itself is opened later by getWritableDatabase.
    initUriMatcher();
    initUriMatchTablesMap();
    initSqlHelper();

    // create projection maps
    EpisodeTable episodeTable = new EpisodeTable();
    EpisodeAttributesTable episodeAttributesTable = new EpisodeAttributesTable();
    ProgramTable programTable = new ProgramTable();
    AppThemeTable appThemeTable = new AppThemeTable();

    // The first table passed is the main one, whose columns keep their bare names. Columns of the
    // joined tables get aliased names, so an episode query returns episode's _id as _id while
    // program's _id comes back under a different alias.
    episodeQueryProjectionMap = createQueryProjectionMap(episodeTable, episodeAttributesTable, programTable, appThemeTable);
    programQueryProjectionMap = createQueryProjectionMap(programTable, appThemeTable);

    ListeningHistoryTable listeningHistoryTable = new ListeningHistoryTable();
    // Here listening history is the main table, so episode columns are aliased too, unlike in the
    // episode map.
    listeningHistoryQueryProjectionMap = createQueryProjectionMap(listeningHistoryTable, episodeTable, episodeAttributesTable, programTable, appThemeTable);

    return true;
  }

  private void initUriMatcher() {
    URI_MATCHER.addURI(AUTHORITY, "episodes", URI_MATCH_EPISODES);
    // '#' matches only a numeric segment, so the last path segment later used as an _id is a
    // number.
    URI_MATCHER.addURI(AUTHORITY, "episodes/#", URI_MATCH_EPISODE_ID);
    URI_MATCHER.addURI(AUTHORITY, "episode_attributes", URI_MATCH_EPISODE_ATTRIBUTES);
    URI_MATCHER.addURI(AUTHORITY, "episode_attributes/#", URI_MATCH_EPISODE_ATTRIBUTES_ID);
    URI_MATCHER.addURI(AUTHORITY, "programs", URI_MATCH_PROGRAMS);
    URI_MATCHER.addURI(AUTHORITY, "programs/#", URI_MATCH_PROGRAM_ID);
    URI_MATCHER.addURI(AUTHORITY, "app_themes", URI_MATCH_APP_THEMES);
    URI_MATCHER.addURI(AUTHORITY, "app_themes/#", URI_MATCH_APP_THEME_ID);
    URI_MATCHER.addURI(AUTHORITY, "listeninghistory", URI_MATCH_LISTENING_HISTORY);
    URI_MATCHER.addURI(AUTHORITY, "listeninghistory/#", URI_MATCH_LISTENING_HISTORY_ID);
    URI_MATCHER.addURI(AUTHORITY, "platformEventItemView", URI_MATCH_PLATFORM_EVENT_ITEM_VIEW);
    URI_MATCHER.addURI(AUTHORITY, "platformEventItemView/#", URI_MATCH_PLATFORM_EVENT_ITEM_VIEW_ID);
    URI_MATCHER.addURI(AUTHORITY, "platformEventListenAction", URI_MATCH_PLATFORM_EVENT_LISTEN_ACTION);
    URI_MATCHER.addURI(AUTHORITY, "platformEventListenAction/#", URI_MATCH_PLATFORM_EVENT_LISTEN_ACTION_ID);
  }

  private void initUriMatchTablesMap() {
    uriMatchTablesMap.put(URI_MATCH_EPISODES, "episode");
    uriMatchTablesMap.put(URI_MATCH_EPISODE_ID, "episode");
    uriMatchTablesMap.put(URI_MATCH_EPISODE_ATTRIBUTES, "episode_attributes");
    uriMatchTablesMap.put(URI_MATCH_EPISODE_ATTRIBUTES_ID, "episode_attributes");
    uriMatchTablesMap.put(URI_MATCH_PROGRAMS, "program");
    uriMatchTablesMap.put(URI_MATCH_PROGRAM_ID, "program");
    uriMatchTablesMap.put(URI_MATCH_APP_THEMES, "app_theme");
    uriMatchTablesMap.put(URI_MATCH_APP_THEME_ID, "app_theme");
    uriMatchTablesMap.put(URI_MATCH_LISTENING_HISTORY, "listeninghistory");
    uriMatchTablesMap.put(URI_MATCH_LISTENING_HISTORY_ID, "listeninghistory");
    uriMatchTablesMap.put(URI_MATCH_PLATFORM_EVENT_ITEM_VIEW, "platformEventItemView");
    uriMatchTablesMap.put(URI_MATCH_PLATFORM_EVENT_ITEM_VIEW_ID, "platformEventItemView");
    uriMatchTablesMap.put(URI_MATCH_PLATFORM_EVENT_LISTEN_ACTION, "platformEventListenAction");
    uriMatchTablesMap.put(URI_MATCH_PLATFORM_EVENT_LISTEN_ACTION_ID, "platformEventListenAction");
  }

  private void initSqlHelper() {
    // Name and version come from resources. Raising db_version makes SQLiteOpenHelper run
    // onUpgrade on the next open.
    String dbName = context.getString(R.string.db_name);
    int dbVersion = context.getResources().getInteger(R.integer.db_version);
    sqLiteHelper = new WnycSQLiteHelper(context, dbName, dbVersion);
  }

  /**
   * Needs at least one table, because index 0 is read unconditionally.
   */
  private Map<String, String> createQueryProjectionMap(WnycTable... mainTableDefinitions) {
    Map<String, String> projectionMap = new HashMap<>();
    int tablesLength = mainTableDefinitions.length;
    WnycTable mainTable = mainTableDefinitions[0];
    for (String mainTableColumn : mainTable.getColumns()) {
      String qualifiedName = DBUtils.getQualifiedColumn(mainTable.getName(), mainTableColumn);
      // The main table's qualified column is selected under its plain name, e.g. a key for
      // episode's _id maps to that column AS _id.
      projectionMap.put(qualifiedName, qualifiedName + " AS " + mainTableColumn);
    }
    for (int i = 1; i < tablesLength; i++) {
      WnycTable table = mainTableDefinitions[i];
      for (String column : table.getColumns()) {
        String qualifiedName = DBUtils.getQualifiedColumn(table.getName(), column);
        // Joined tables need aliases because several of them share column names such as _id, which
        // would otherwise collide in the cursor.
        projectionMap.put(qualifiedName, qualifiedName + " AS " + DBUtils.getAliasedColumn(table.getName(), column));
      }
    }
    return projectionMap;
  }

  @Nullable
  @Override
  public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {

    // An unknown URI matches -1 and the lookup gives null, so the overload below returns null
    // instead of throwing.
    int match = URI_MATCHER.match(uri);
    String table = uriMatchTablesMap.get(match);
    return query(table, match, uri, projection, selection, selectionArgs, sortOrder);
  }

  /**
   * The caller must pass a table and match code that belong together: the joins are chosen by the
   * code, but the FROM clause starts from the given table name.
   */
  public Cursor query(String table, int match, Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    if (TextUtils.isEmpty(table)) {
      return null;
    }

    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    String tables = table;
    // Reducing by 100 lets an item code share its collection's joins: 101 % 100 = 1 selects the
    // episode case. Codes 2, 4, 6 and 7 match no case, so they get no join and no projection map,
    // and columns come back as stored.
    switch (match % URI_MATCH_ITEM_DELIMITER) {
      case URI_MATCH_EPISODES:
        // LEFT JOINs keep every episode row even without attributes, program or theme, and the
        // missing parts come back as nulls. Episode and attribute rows share _id, an episode links
        // to its program by the program's name, and a theme shares the program's _id.
        tables += " LEFT JOIN " + "episode_attributes" + " ON "
            + DBUtils.getQualifiedColumn("episode", "_id") +
            "=" + DBUtils.getQualifiedColumn("episode_attributes", "_id");
        tables += " LEFT JOIN " + "program" + " ON "
            + DBUtils.getQualifiedColumn("episode", "program_id") +
            "=" + DBUtils.getQualifiedColumn("program", "name");
        tables += " LEFT JOIN " + "app_theme" + " ON "
            + DBUtils.getQualifiedColumn("program", "_id") +
            "=" + DBUtils.getQualifiedColumn("app_theme", "_id");
        // With a map set and a null projection, the builder selects every map value, which means
        // all columns of all four tables.
        queryBuilder.setProjectionMap(episodeQueryProjectionMap);
        break;
      case URI_MATCH_PROGRAMS:
        tables += " LEFT JOIN " + "app_theme" + " ON "
            + DBUtils.getQualifiedColumn("program", "_id") +
            "=" + DBUtils.getQualifiedColumn("app_theme", "_id");
        queryBuilder.setProjectionMap(programQueryProjectionMap);
        break;
      case URI_MATCH_LISTENING_HISTORY:
        // History rows point to episodes by wnyc_id, not _id. They point to programs directly
        // through their own program_id, so the program join does not depend on the episode being
        // found.
        tables += " LEFT JOIN " + "episode" + " ON "
            + DBUtils.getQualifiedColumn("listeninghistory", "episode_id") +
            "=" + DBUtils.getQualifiedColumn("episode", "wnyc_id");
        tables += " LEFT JOIN " + "episode_attributes" + " ON "
            + DBUtils.getQualifiedColumn("episode", "_id") +
            "=" + DBUtils.getQualifiedColumn("episode_attributes", "_id");
        tables += " LEFT JOIN " + "program" + " ON "
            + DBUtils.getQualifiedColumn("listeninghistory", "program_id") +
            "=" + DBUtils.getQualifiedColumn("program", "name");
        tables += " LEFT JOIN " + "app_theme" + " ON "
            + DBUtils.getQualifiedColumn("program", "_id") +
            "=" + DBUtils.getQualifiedColumn("app_theme", "_id");
        queryBuilder.setProjectionMap(listeningHistoryQueryProjectionMap);
        break;
    }
    queryBuilder.setTables(tables);

    // Item URIs filter on the main table's qualified _id, because the joined tables also have an
    // _id column and an unqualified one would be ambiguous. For example, episodes/42 adds
    // episode._id=42.
    if (match > URI_MATCH_ITEM_DELIMITER) {
      queryBuilder.appendWhere(DBUtils.getQualifiedColumn(table, BaseColumns._ID) + "=" + uri.getLastPathSegment());
    }

    // The writable database is used for reads too, and the first access also creates or upgrades
    // the schema.
    SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
    // An optional ?limit=N query parameter caps the row count; when it is absent, null means no
    // limit.
    String limit = uri.getQueryParameter("limit");
    Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
    // Registering the request URI lets this cursor hear about later notifyChange calls on that URI
    // from insert, update or delete.
    cursor.setNotificationUri(context.getContentResolver(), uri);
    return cursor;
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
    int match = URI_MATCHER.match(uri);
    String table = uriMatchTablesMap.get(match);
    // Only a successful insert, one that produced a row URI, is broadcast to observers.
    Uri insertUri = insert(table, uri, contentValues);
    if (null != insertUri) {
      notifyChange(uri);
    }
    return insertUri;
  }

  public Uri insert(String table, Uri uri, ContentValues contentValues) {
    if (TextUtils.isEmpty(table)) {
      return null;
    }

    Uri insertUri = null;
    SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
    long id;
    if (!(db instanceof SQLiteDatabase)) {
      id = db.insert(table, null, contentValues);
    } else {
      id = SQLiteInstrumentation.insert(db, table, null, contentValues);
    }
    // SQLiteDatabase.insert returns -1 on failure, which leaves the result null. Otherwise the new
    // row id is appended, e.g. the episodes URI plus id 7 gives episodes/7.
    if (id >= 0) {
      insertUri = ContentUris.withAppendedId(uri, id);
    }
    return insertUri;
  }

  @Override
  public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
    int match = URI_MATCHER.match(uri);
    String table = uriMatchTablesMap.get(match);
    int rowsAffected = delete(table, match, uri, selection, selectionArgs);
    // An unknown table yields -1 from the overload; this is not broadcast and is returned to the
    // caller as is.
    if (rowsAffected > 0) {
      notifyChange(uri);
    }

    return rowsAffected;
  }

  /**
   * Returns -1 for a missing table, otherwise the number of rows removed.
   */
  public int delete(String table, int match, Uri uri, String selection, String[] selectionArgs) {
    if (TextUtils.isEmpty(table)) {
      return -1;
    }

    if (match > URI_MATCH_ITEM_DELIMITER) {
      // Only one table is touched here, so _id needs no qualifier. An item URI narrows any caller
      // selection, e.g. 'x=?' on episodes/5 becomes 'x=? AND _id=5'.
      String idSelection = BaseColumns._ID + "=" + uri.getLastPathSegment();
      selection = !TextUtils.isEmpty(selection) ? selection + " AND " + idSelection : idSelection;
    }
    SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
    int rowsAffected;
    if (!(db instanceof SQLiteDatabase)) {
      rowsAffected = db.delete(table, selection, selectionArgs);
    } else {
      rowsAffected = SQLiteInstrumentation.delete(db, table, selection, selectionArgs);
    }
    return rowsAffected;
  }

  @Override
  public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
    // An update with nothing to set is skipped and reports 0 rows, before the URI is even matched.
    if (contentValues.size() == 0) {
      return 0;
    }

    int match = URI_MATCHER.match(uri);
    String table = uriMatchTablesMap.get(match);

    int rowsAffected = update(table, match, uri, contentValues, selection, selectionArgs);
    if (rowsAffected > 0) {
      notifyChange(uri);
    }

    return rowsAffected;
  }

  public int update(String table, int match, Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
    if (TextUtils.isEmpty(table)) {
      return -1;
    }

    // Same item narrowing as in delete: the _id from the last path segment is ANDed onto the
    // caller's selection.
    if (match > URI_MATCH_ITEM_DELIMITER) {
      String idSelection = BaseColumns._ID + "=" + uri.getLastPathSegment();
      selection = !TextUtils.isEmpty(selection) ? selection + " AND " + idSelection : idSelection;
    }
    SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
    int rowsAffected;
    if (!(db instanceof SQLiteDatabase)) {
      rowsAffected = db.update(table, contentValues, selection, selectionArgs);
    } else {
      rowsAffected = SQLiteInstrumentation.update(db, table, contentValues, selection, selectionArgs);
    }
    return rowsAffected;
  }

  /**
   * Only the URI given is notified. Cursors on other URIs whose joins read the changed table, such
   * as listening history after an episode update, are not told.
   */
  private void notifyChange(Uri uri) {
    ContentResolver contentResolver = context.getContentResolver();
    contentResolver.notifyChange(uri, null);
  }

}
