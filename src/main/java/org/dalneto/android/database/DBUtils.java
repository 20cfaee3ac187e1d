package org.dalneto.android.database;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

public class DBUtils {

  public static Uri getContentUri(String path) {
    return Uri.withAppendedPath(WnycContentProvider.CONTENT_URI, path);
  }

  /** The uri of one row, or of the whole table for a negative id. */
  public static Uri getContentUri(String path, long id) {
    Uri uri = getContentUri(path);
    // An id of 0 still gets a segment. For example, ("episodes", 5) gives CONTENT_URI/episodes/5,
    // and ("episodes", -1) the table itself.
    return id < 0 ? uri : ContentUris.withAppendedId(uri, id);
  }

  /** "table.column1=? AND table.column2=? ...", one argument per column. */
  public static String getSelection(String table, String[] columns) {
    // ("t", {"a", "b"}) gives "t.a=? AND t.b=?". An empty array gives "", which matches nothing as
    // a where clause.
    StringBuilder selection = new StringBuilder();
    for (String column : columns) {
      if (selection.length() > 0) {
        selection.append(" AND ");
      }
      selection.append(getQualifiedColumn(table, column)).append("=?");
    }
    return selection.toString();
  }

  public static String getQualifiedColumn(String table, String column) {
    return table + "." + column;
  }

  /** The name a joined table's column gets in a query (the main table's columns keep their own names). */
  public static String getAliasedColumn(String table, String column) {
    // ("episode", "_id") gives "episode__id".
    return table + "_" + column;
  }

  /**
   * Index of a column in the cursor, -1 if it is not there: the table's own column, or with useJoins the
   * column of the joined table.
   */
  public static int getColumnIdx(String table, String column, Cursor cursor, boolean useJoins) {
    return cursor.getColumnIndex(useJoins ? getAliasedColumn(table, column) : column);
  }
}
