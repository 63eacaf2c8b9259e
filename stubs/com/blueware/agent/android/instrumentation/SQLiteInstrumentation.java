// Stand-in for the APM agent's SQLite instrumentation: each call goes straight to SQLiteDatabase.
package com.blueware.agent.android.instrumentation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteInstrumentation {
    public static int delete(SQLiteDatabase db, String table, String where, String[] args) {
        return db.delete(table, where, args);
    }

    public static long insert(SQLiteDatabase db, String table, String nullHack, ContentValues values) {
        return db.insert(table, nullHack, values);
    }

    public static long insertWithOnConflict(SQLiteDatabase db, String table, String nullHack, ContentValues values, int conflict) {
        return db.insertWithOnConflict(table, nullHack, values, conflict);
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String where, String[] args) {
        return db.update(table, values, where, args);
    }

    public static int updateWithOnConflict(SQLiteDatabase db, String table, ContentValues values, String where, String[] args, int conflict) {
        return db.updateWithOnConflict(table, values, where, args, conflict);
    }

    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    public static void execSQL(SQLiteDatabase db, String sql, Object[] args) {
        db.execSQL(sql, args);
    }
}
