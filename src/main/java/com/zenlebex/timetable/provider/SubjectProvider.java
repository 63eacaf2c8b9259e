/*
 * Content provider over the subjects table, with a whole-table URI and a numeric-id URI. An insert
 * that returns a row URI, or a delete or update that affects at least one row, schedules a
 * debounced refresh that starts the alarm service to recompute subject alarms. Writes also notify
 * Subject.CONTENT_URI so list observers reload, and queries register the request URI as their
 * notification URI.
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

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.util.AsyncHandler;
import com.zenlebex.timetable.util.ProviderUtils;

public class SubjectProvider extends ContentProvider {

    public static final String AUTHORITY = ProviderConfig.PACKAGE_NAME + ".subject.provider";

    private static final int SUBJECTS = 1;
    private static final int SUBJECT_ID = 2;
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The path here is singular "subject"; "subject/5" matches SUBJECT_ID.
        sURLMatcher.addURI(AUTHORITY, "subject", SUBJECTS);
        sURLMatcher.addURI(AUTHORITY, "subject/#", SUBJECT_ID);
    }

    private SubjectDatabaseHelper mOpenHelper;

    /**
     * A single shared instance, so that the remove call in refreshAndSetNextAlarm finds the copy
     * that is already posted.
     */
    final Runnable mRefreshAndSetNextAlarm = new SubjectRefreshRunnable(this);

    private void refreshAndSetNextAlarm() {
        // Removing before posting coalesces bursts: three inserts 200 ms apart produce one run,
        // 1000 ms after the last insert.
        AsyncHandler.remove(mRefreshAndSetNextAlarm);
        AsyncHandler.postDelayed(mRefreshAndSetNextAlarm, 1000L);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        String where;
        switch (sURLMatcher.match(uri)) {
            case SUBJECTS:
                where = selection;
                break;
            case SUBJECT_ID:
                where = ProviderUtils.buildSelection(uri, selection);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        count = db.delete("subjects", where,
                selectionArgs);
        // The table URI is notified even when nothing was deleted; the alarm refresh happens only
        // when count > 0.
        getContext().getContentResolver().notifyChange(Subject.CONTENT_URI, null);
        if (count > 0) {
            refreshAndSetNextAlarm();
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (sURLMatcher.match(uri)) {
            case SUBJECTS:
                return "vnd.android.cursor.dir/vnd.zenlebex.subject";
            case SUBJECT_ID:
                return "vnd.android.cursor.item/vnd.zenlebex.subject";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the table URI accepts inserts; other URIs throw before any database access.
        if (sURLMatcher.match(uri) != SUBJECTS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        // commonInsert returns null on failure; observers are still notified, but no refresh is
        // scheduled.
        Uri newUri = mOpenHelper.commonInsert(initialValues);
        getContext().getContentResolver().notifyChange(Subject.CONTENT_URI, null);
        if (newUri != null) {
            refreshAndSetNextAlarm();
        }
        return newUri;
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new SubjectDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String where;
        qb.setTables("subjects");
        switch (sURLMatcher.match(uri)) {
            case SUBJECTS:
                where = selection;
                break;
            case SUBJECT_ID:
                where = ProviderUtils.buildSelection(uri, selection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // groupBy and having are null, so the two URI shapes differ only in the where clause.
        Cursor c = qb.query(db, projection, where,
                selectionArgs, null, null, sortOrder);
        if (c == null) {
            Log.e(TAG, "Failed to query subjects " + uri);
        } else {
            Log.d(TAG, "Success query subjects " + uri);
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        String where;
        switch (sURLMatcher.match(uri)) {
            // Unlike the alarm provider, this one lets the whole-table URI be updated with the
            // caller's clause, so a null selection updates every row.
            case SUBJECTS:
                where = selection;
                break;
            case SUBJECT_ID:
                where = ProviderUtils.buildSelection(uri, selection);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        count = db.update("subjects", values, where, selectionArgs);
        // Both the given URI and the table URI are notified, so observers of a single subject or
        // of the whole list reload, even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Subject.CONTENT_URI, null);
        if (count > 0) {
            refreshAndSetNextAlarm();
        }
        return count;
    }

    private static final String TAG = SubjectProvider.class.getSimpleName();
}
