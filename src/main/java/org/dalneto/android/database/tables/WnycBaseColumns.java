/*
 * Column-name constants for table definitions; both constants hold the same id column name.
 */
package org.dalneto.android.database.tables;

public interface WnycBaseColumns {
  public static final String COLUMN_ID = "_id";
  public static final String _ID = "_id";
}
