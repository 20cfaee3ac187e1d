package org.dalneto.android.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import java.util.List;

/**
 * Base of every model kept in the local database through {@link WnycContentProvider}.
 * id is the object's own id (as the API gives it), dbKey its row id in its table.
 */
public abstract class DBObject implements Parcelable {

  protected String id;

  /**
   * 0 or less means no row is known yet. It is looked up, through loadDBKey, before every read,
   * update and delete.
   */
  protected long dbKey;

  public DBObject() {
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /** Path of the object's table in the content provider. */
  public abstract String getDBPath();

  public abstract String getTableName();

  public abstract <T extends DBObject> T newInstance();

  /**
   * Fills the object from the cursor's current row. The base reads the row id.
   *
   * @param localStateOnly true to keep the content the object holds and read only its local state
   * @param useJoins true to read the columns of the object's table joined to another one
   */
  public synchronized <T extends DBObject> T read(Cursor c, boolean localStateOnly, boolean useJoins) {
    // With useJoins the column is read under its aliased name. If the column is missing or null,
    // dbKey keeps its value.
    int idx = DBUtils.getColumnIdx(getTableName(), BaseColumns._ID, c, useJoins);
    if (idx >= 0 && !c.isNull(idx)) {
      dbKey = c.getLong(idx);
    }
    // Unchecked cast: the caller picks T, and a wrong T fails with a ClassCastException where the
    // result is assigned.
    return (T) this;
  }

  /**
   * Reads the object's row back from the database, if it has one.
   *
   * @param localStateOnly false to read everything stored, true to keep the content held and add the local state
   */
  public <T extends DBObject> T read(Context context, boolean localStateOnly) {
    // The base loadDBKey returns dbKey unchanged, so an object without a row and without its own
    // lookup reads nothing.
    if (dbKey <= 0) {
      dbKey = loadDBKey(context);
    }
    if (dbKey > 0) {
      Cursor c = context.getContentResolver().query(DBUtils.getContentUri(getDBPath(), dbKey), null, null, null, null);
      if (c != null) {
        try {
          if (c.moveToFirst()) {
            read(c, localStateOnly, false);
          }
        } finally {
          c.close();
        }
      }
    }
    return (T) this;
  }

  /** Inserts the object, or updates its row when it has one. */
  public <T extends DBObject> T update(Context context) {
    ContentValues values = new ContentValues();
    copyToContentValues(values);
    if (dbKey <= 0) {
      dbKey = loadDBKey(context);
    }
    ContentResolver resolver = context.getContentResolver();
    if (dbKey > 0) {
      resolver.update(DBUtils.getContentUri(getDBPath(), dbKey), values, null, null);
    } else {
      // parseId takes the last path segment as the new row id. A null uri leaves dbKey at 0, so
      // the next update inserts again.
      Uri uri = resolver.insert(DBUtils.getContentUri(getDBPath()), values);
      if (uri != null) {
        dbKey = ContentUris.parseId(uri);
      }
    }
    return (T) this;
  }

  /** Adds the insert or update of the object to a batch. */
  public void addUpdateOperations(Context context, List<ContentProviderOperation> operations) {
    ContentValues values = new ContentValues();
    copyToContentValues(values);
    if (dbKey <= 0) {
      dbKey = loadDBKey(context);
    }
    // The operation is only queued, and the row id of an insert is not read back. A later call
    // inserts again unless loadDBKey finds the row.
    if (dbKey > 0) {
      operations.add(ContentProviderOperation.newUpdate(DBUtils.getContentUri(getDBPath(), dbKey)).withValues(values).build());
    } else {
      operations.add(ContentProviderOperation.newInsert(DBUtils.getContentUri(getDBPath())).withValues(values).build());
    }
  }

  /** Deletes the object's row; returns the number of rows deleted. */
  public int delete(Context context) {
    if (dbKey <= 0) {
      dbKey = loadDBKey(context);
    }
    int rows = 0;
    if (dbKey > 0) {
      rows = context.getContentResolver().delete(DBUtils.getContentUri(getDBPath(), dbKey), null, null);
      // Reset so that a later update inserts a new row.
      dbKey = 0;
    }
    return rows;
  }

  /**
   * Subclasses put their columns; the base puts none, so id and dbKey are not written from here.
   */
  protected void copyToContentValues(ContentValues values) {
  }

  /** Finds the object's row id by its own key; objects without one only know the row id they have. */
  protected long loadDBKey(Context ctx) {
    return dbKey;
  }

  protected long loadDBKey(Context ctx, String where, String[] whereArgs) {
    // The first matching row wins; no match, or no cursor, gives 0.
    Cursor c = ctx.getContentResolver().query(DBUtils.getContentUri(getDBPath()), null, where, whereArgs, null);
    long key = 0;
    if (c != null) {
      try {
        int idx = DBUtils.getColumnIdx(getTableName(), BaseColumns._ID, c, false);
        if (c.moveToFirst() && idx >= 0) {
          key = c.getLong(idx);
        }
      } finally {
        c.close();
      }
    }
    return key;
  }

  /**
   * Same order as writeToParcel: id, then dbKey.
   */
  protected void readFromParcel(Parcel in) {
    id = in.readString();
    dbKey = in.readLong();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeLong(dbKey);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
