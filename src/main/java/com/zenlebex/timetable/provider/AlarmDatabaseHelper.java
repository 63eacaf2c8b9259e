/*
 * Stores alarms in a single SQLite table, "alarms", inside alarms.db, and is the write path the
 * alarm provider uses for inserts. Any schema upgrade throws the table away and recreates it
 * empty, so stored alarms do not survive a version bump.
 */
package com.zenlebex.timetable.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.zenlebex.timetable.model.Alarm;
import com.zenlebex.timetable.util.DbUtils;

public class AlarmDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "alarms.db";
    private static final int DATABASE_VERSION = 4;

    public AlarmDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Empties the alarms table through DbUtils on a writable connection and returns whatever
     * DbUtils reports.
     */
    public boolean clear() {
        return DbUtils.clear(getWritableDatabase(), "alarms");
    }

    /**
     * 添加闹钟至数据库
     *
     * @throws SQLException 插入失败时
     */
    public Uri commonInsert(ContentValues contentValues) {
        SQLiteDatabase database = getWritableDatabase();
        // "label" is the null-column hack: if the values are empty, a row is still inserted with a
        // NULL label and the column defaults.
        long rowId = database.insert("alarms", "label", contentValues);
        // SQLiteDatabase.insert returns -1 on failure, so this method throws rather than returning
        // null, unlike the subject helper's insert.
        if (rowId < 0) {
            throw new SQLException("插入数据失败");
        } else {
            Log.d(TAG, "已添加闹钟 rowId=" + rowId);
            return ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, rowId);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY,time INTEGER default 0,eventTime INTEGER default 0,vibrate INTEGER default 0,label TEXT,alert TEXT,targetId INTEGER default 0,targetType INTEGER default 0,timeFrom INTEGER default 0,timeTo INTEGER default 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "将数据库alarms从版本 " + oldVersion + " 更新到 " + newVersion
                + ",所有之前的数据都将被清除！");
        // Upgrades drop rather than migrate, and onCreate then rebuilds the table with zero rows.
        db.execSQL("DROP TABLE IF EXISTS alarms;");
        onCreate(db);
    }

    private static final String TAG = AlarmDatabaseHelper.class.getSimpleName();

}
