/*
 * Static helpers that read and write alarms through the content resolver and schedule them with
 * AlarmManager. Callers query or change rows by Alarm.Columns.CONTENT_URI. They turn the resulting
 * cursors into Alarm objects with readCursorToAlarms, which also closes the cursor. A chosen alarm
 * then goes to setAlert, which packs it into a broadcast intent.
 */
package com.zenlebex.timetable.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zenlebex.timetable.model.Alarm;
import com.zenlebex.timetable.model.Dates;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟实用类
 */
public class Alarms {
    public static int addAlarms(Context context, List<Alarm> alarms) {
        List<ContentValues> valuesList = new ArrayList<>();
        for (Alarm alarm : alarms) {
            valuesList.add(alarm.createContentValues());
        }
        // The array is sized to the list, so toArray fills it in place; the method returns the row
        // count that bulkInsert reports.
        ContentValues[] values = new ContentValues[valuesList.size()];
        return context.getContentResolver()
                .bulkInsert(Alarm.Columns.CONTENT_URI, valuesList.toArray(values));
    }

    public static boolean deleteAlarm(Context context, int id) {
        // -1 is treated as "no id" and returns false without calling the resolver; otherwise the
        // result is true only when exactly one row was deleted.
        if (id == -1) {
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id);
        return 1 == contentResolver.delete(uri, null, null);
    }

    public static int deleteAll(Context context) {
        return context.getContentResolver().delete(Alarm.Columns.CONTENT_URI, null, null);
    }

    public static int deleteByType(Context context, int targetType) {
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.delete(Alarm.Columns.CONTENT_URI,
                " targetType = ? ",
                new String[]{String.valueOf(targetType)});
    }

    public static @Nullable Alarm getNextAlarmByTargetType(Context context, int targetType) {
        ContentResolver contentResolver = context.getContentResolver();
        // The current time is written into the SQL as a literal, so the filter is fixed when the
        // call is made; only targetType goes through a bound argument.
        String selection = String.format(" %s = ? AND ( %s > %d)", "targetType",
                "time", System.currentTimeMillis());
        String[] selectionArgs = new String[]
                {String.valueOf(targetType)};
        String sortOrder = "time ASC ";
        Cursor cursor = contentResolver.query(Alarm.Columns.CONTENT_URI,
                Alarm.Columns.ALARM_QUERY_COLUMNS, selection, selectionArgs, sortOrder);
        List<Alarm> alarmList = readCursorToAlarms(cursor);
        // Example: with now = 1000 and rows of this type at 900, 1200 and 1500, 900 is excluded
        // and ascending order puts 1200 first, so 1200 is returned; if no row lies in the future,
        // the result is null.
        return alarmList.isEmpty() ? null : alarmList.get(0);
    }

    private static PendingIntent getPendingIntent(Context context, Alarm alarm, String action) {
        Intent intent = new Intent(action);
        Parcel parcel = Parcel.obtain();
        alarm.writeToParcel(parcel, 0 /* flags */);
        parcel.setDataPosition(0);
        // The alarm travels as raw parcel bytes under "intent.extra.alarm_raw"; a receiver has to
        // unmarshall them and read the fields back in writeToParcel's order.
        intent.putExtra("intent.extra.alarm_raw", parcel.marshall());
        parcel.recycle();

        // With request code 0 and FLAG_UPDATE_CURRENT, intents with the same action map to one
        // PendingIntent whose extras get replaced, so a new setAlert for an action replaces the
        // earlier alarm for that action.
        return PendingIntent.getBroadcast(context, 0 /* requestCode */,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 从查询到的游标中读取闹钟，并关闭游标
     */
    public static @NonNull List<Alarm> readCursorToAlarms(Cursor cursor) {
        List<Alarm> alarmList = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm(cursor);
                alarmList.add(alarm);
            }
            cursor.close();
        }
        return alarmList;
    }

    /**
     * 设置闹钟，到时间后发送带有给定 action 的广播
     */
    public static void setAlert(Context context, Alarm alarm, String action) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Log.i(TAG, "** 设置闹钟，时间：" + Dates.formatAlarmTime(alarm.getTime())
                + ",消息=" + alarm.label);
        // RTC uses wall-clock time and does not wake a sleeping device, so the broadcast arrives
        // when the device next wakes.
        am.set(AlarmManager.RTC, alarm.getTime(),
                getPendingIntent(context, alarm, action));
    }

    private static final String TAG = Alarms.class.getSimpleName();
}
