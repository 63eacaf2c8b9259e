/*
 * Wraps SQLite deletes, inserts and single-value queries in transactions or statements that are
 * always ended or closed.
 */
package com.zenlebex.timetable.util;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

public class DbUtils {
	public static boolean clear(SQLiteDatabase db, String tableName) {
		boolean ret = false;
		db.beginTransaction();
		try {
			// If this delete fails, the transaction is never marked successful, so endTransaction
			// rolls it back and the method returns false.
			SQLiteInstrumentation.delete(db, tableName, null, null);
			db.setTransactionSuccessful();
			ret = true;
		} catch (Exception ignored) {
		} finally {
			db.endTransaction();
			try {
				// Closes the caller's database even on success, so the handle cannot be used after
				// clear.
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static long insert(SQLiteDatabase db, String tableName, ContentValues values) {
		db.beginTransaction();
		long res;
		try {
			// An exception still passes through endTransaction, which rolls back the insert before
			// the exception reaches the caller.
			res = SQLiteInstrumentation.insert(db, tableName, "", values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return res;
	}

	public static long longForQuery(SQLiteDatabase db, String sql, String[] selection) {
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			// Returns the first column of the first row. The finally block frees the statement
			// even when the query throws.
			return DatabaseUtils.longForQuery(statement, selection);
		} finally {
			statement.close();
		}
	}

	public static boolean queryIsEmpty(SQLiteDatabase db, String tableName) {
		// The table name is pasted into the SQL, so it must be a valid identifier. exists returns
		// 1 or 0, and 0 means no rows.
		String sql = "select exists(select 1 from " + tableName + ")";
		long res = longForQuery(db, sql, null);
		return res == 0;
	}
}
