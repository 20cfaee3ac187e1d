/*
 * Stand-in for New Relic's woven SQLite calls (com.newrelic.agent.android.instrumentation.SQLiteInstrumentation),
 * which no registry here serves: each call is passed straight on to the database.
 */
package com.newrelic.agent.android.instrumentation;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteInstrumentation {

    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    public static long insert(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public static int delete(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }
}
