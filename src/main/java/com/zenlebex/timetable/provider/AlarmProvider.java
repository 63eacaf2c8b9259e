/*
 * Exposes the alarms table as a content provider for two URI shapes: the whole table, and one row
 * by numeric id. Each operation first classifies the URI with the shared matcher and rejects
 * anything else. For the id shape it passes the URI and the caller's clause to
 * ProviderUtils.buildSelection before touching the database. Inserts go through
 * AlarmDatabaseHelper.commonInsert. Changes notify the content resolver, so cursors from query,
 * which carry the request URI as their notification URI, can reload.
 */
package com.zenlebex.timetable.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.zenlebex.timetable.util.ProviderUtils;

public class AlarmProvider extends ContentProvider {

    public static final String AUTHORITIES = ProviderConfig.PACKAGE_NAME + ".alarm.provider";

    private static final int ALARMS = 1;
    private static final int ALARM_ID = 2;
    private static final UriMatcher sURLMatch;

    static {
        sURLMatch = new UriMatcher(UriMatcher.NO_MATCH);
        // '#' matches only a numeric segment, so "alarms/12" is ALARM_ID while "alarms/abc" gets
        // NO_MATCH and every operation throws.
        sURLMatch.addURI(AUTHORITIES, "alarms", ALARMS);
        sURLMatch.addURI(AUTHORITIES, "alarms/#", ALARM_ID);
    }

    private AlarmDatabaseHelper mOpenHelper;

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count;
        switch (sURLMatch.match(uri)) {
            // A whole-table delete keeps the caller's clause as it is; with a null where and null
            // args, every row is removed.
            case ALARMS:
                break;

            case ALARM_ID:
                where = ProviderUtils.buildSelection(uri, where);
                break;
            default:
                throw new IllegalArgumentException("无法从:" + uri + "中删除");
        }

        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        count = database.delete("alarms", where, whereArgs);
        // Observers are notified only when a row was actually removed, and on the same URI the
        // caller passed in.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (sURLMatch.match(uri)) {
            case ALARMS:
                type = "vnd.android.cursor.dir/vnd.zenlebex.alarms";
                break;
            case ALARM_ID:
                type = "vnd.android.cursor.item/vnd.zenlebex.alarms";
                break;
            default:
                throw new IllegalArgumentException("未知URL");
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the table URI accepts inserts; an id URI is rejected because SQLite assigns the id.
        if (sURLMatch.match(uri) != ALARMS) {
            throw new IllegalArgumentException("无法对:" + uri + "执行插入");
        }
        // commonInsert throws SQLException when the row can't be written, so that exception
        // reaches whoever called insert.
        Uri insertUri = mOpenHelper.commonInsert(initialValues);
        if (insertUri != null) {
            getContext().getContentResolver().notifyChange(insertUri, null);
        }
        return insertUri;
    }

    @Override
    public boolean onCreate() {
        // The helper is only constructed here; SQLiteOpenHelper opens or creates the database file
        // on the first get...Database call.
        mOpenHelper = new AlarmDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        switch (sURLMatch.match(uri)) {
            case ALARMS:
                break;
            case ALARM_ID:
                selection = ProviderUtils.buildSelection(uri, selection);
                break;
            default:
                throw new IllegalArgumentException("Unkown URL " + uri);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("alarms");
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();
        Cursor c = builder.query(database, projection, selection,
                selectionArgs, null, null, sortOrder);
        if (c == null) {
            Log.d(TAG, "闹钟数据查询失败!");
        } else {
            // Registering the request URI lets a notifyChange on it, as delete and update send,
            // reach observers of this cursor.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Only single-row updates are supported; the table URI falls to the default branch and
        // throws UnsupportedOperationException.
        switch (sURLMatch.match(uri)) {
            case ALARM_ID:
                String selection = ProviderUtils.buildSelection(uri, where);
                SQLiteDatabase database = mOpenHelper.getWritableDatabase();
                int count = database.update("alarms", values, selection, whereArgs);
                Log.d(TAG, "***notifyChange alarms updateCount:" + count + " url:" + uri);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            default:
                throw new UnsupportedOperationException("无法从:" + uri + "上更新！");
        }
    }

    private static final String TAG = AlarmProvider.class.getSimpleName();
}
