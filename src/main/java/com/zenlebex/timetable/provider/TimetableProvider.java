/*
 * Exposes the exam and score tables through a content provider that maps four URI patterns to a
 * table and, for the id forms, to a narrower selection. Delete, query and update each start with
 * the same switch on sURLMatcher and then run against the helper that onCreate obtains, so
 * onCreate must have run before any of them. Writes that change rows notify observers of the
 * requested URI and of the table's collection URI. Query registers its cursor on the requested URI
 * so those notifications reach it.
 */
package com.zenlebex.timetable.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.model.Score;
import com.zenlebex.timetable.util.ProviderUtils;

public class TimetableProvider extends ContentProvider {
    private static final String LOG_TAG = "UplusProvider";
    // authority是uri的标识
    public static final String UPLUS_AUTHORITY = ProviderConfig.PACKAGE_NAME + ".uplus.provider";
    /**
     * Codes 11 and 12 stand for the exam collection and a single exam row, and 21 and 22 for the
     * score collection and a single score row. The "#" patterns match only a numeric last segment,
     * so "exams/abc" gives NO_MATCH.
     */
    public static final UriMatcher sURLMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * Set in onCreate; every other method dereferences it.
     */
    private TimetableDatabaseHelper mOpenHelper;

    static {
        sURLMatcher.addURI(UPLUS_AUTHORITY, "exams", 11);
        sURLMatcher.addURI(UPLUS_AUTHORITY, "exams/#", 12);
        sURLMatcher.addURI(UPLUS_AUTHORITY, "scores", 21);
        sURLMatcher.addURI(UPLUS_AUTHORITY, "scores/#", 22);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table;
        Uri returnUri = null;
        // For the id forms, the URI, column "id" and the caller's selection go to
        // ProviderUtils.buildSelection, and its result replaces selection before the delete runs.
        switch (sURLMatcher.match(uri)) {
            case 11:
                table = "exam";
                returnUri = Exam.CONTENT_URI;
                break;
            case 12:
                table = "exam";
                returnUri = Exam.CONTENT_URI;
                selection = ProviderUtils.buildSelection(uri, "id", selection);
                break;
            case 21:
                table = "score";
                returnUri = Score.CONTENT_URI;
                break;
            case 22:
                table = "score";
                returnUri = Score.CONTENT_URI;
                selection = ProviderUtils.buildSelection(uri, "id", selection);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: "
                        + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rows = SQLiteInstrumentation.delete(db, table, selection, selectionArgs);
        // Notification happens only when at least one row was deleted. Both the requested URI and
        // the collection URI are notified, so a watcher of "exams" also hears about a delete on
        // "exams/5".
        if (rows > 0) {
            // Notify any watchers of the change
            getContext().getContentResolver().notifyChange(uri, null);
            if (returnUri != null) {
                getContext().getContentResolver().notifyChange(returnUri, null);
            }
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // Collection codes return a cursor.dir type and id codes return a cursor.item type; an
        // unmatched URI throws instead of returning null.
        switch (sURLMatcher.match(uri)) {
            case 11:
                return "vnd.android.cursor.dir/vnd.zenlebex.exam";
            case 12:
                return "vnd.android.cursor.item/vnd.zenlebex.exam";
            case 21:
                return "vnd.android.cursor.dir/vnd.zenlebex.score";
            case 22:
                return "vnd.android.cursor.item/vnd.zenlebex.score";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        String table;
        Uri returnUri = null;
        // Only collection URIs are accepted; an id form such as "scores/3" throws.
        switch (sURLMatcher.match(uri)) {
            case 11:
                table = "exam";
                returnUri = Exam.CONTENT_URI;
                break;
            case 21:
                table = "score";
                returnUri = Score.CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into URL: "
                        + uri);
        }
        // The write goes through commonInsert on the helper, and its row id drives both the
        // notification and the returned URI.
        long rowId = mOpenHelper.commonInsert(table, initialValues);
        if (rowId > 0) {
            if (returnUri != null) {
                Log.d(LOG_TAG, "notifyChange  url " + uri);
                getContext().getContentResolver().notifyChange(returnUri, null);
            }
        }
        // The result is the collection URI with the row id appended, e.g. Exam.CONTENT_URI plus 7
        // for row 7. It is built even when rowId is not positive.
        return ContentUris.withAppendedId(returnUri, rowId);
    }

    @Override
    public boolean onCreate() {
        // The helper comes from TimetableDatabaseHelper.getHelper with the provider's context, and
        // every other method reads and writes through it.
        mOpenHelper = TimetableDatabaseHelper.getHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String table;
        // Here an unmatched URI throws IllegalStateException, whereas delete and insert throw
        // IllegalArgumentException.
        switch (sURLMatcher.match(uri)) {
            case 11:
                table = "exam";
                break;
            case 12:
                table = "exam";
                selection = ProviderUtils.buildSelection(uri, "id", selection);
                break;
            case 21:
                table = "score";
                break;
            case 22:
                table = "score";
                selection = ProviderUtils.buildSelection(uri, "id", selection);
                break;
            default:
                throw new IllegalStateException("Unknown URL " + uri);
        }
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(table);
        // No grouping or having is applied, and projection, selection and sortOrder pass through
        // as given; SQLiteQueryBuilder treats a null projection as all columns.
        Cursor cursor = queryBuilder.query(mOpenHelper.getReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);

        // A null cursor is only logged and then returned, so callers must handle null.
        if (cursor == null) {
            Log.e(LOG_TAG, "MessageContract.query failed");
        } else {
            // Watch for changes to that URI, and notify
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String table;
        Uri returnUri = null;
        // URI handling matches delete, except that an unmatched URI throws
        // UnsupportedOperationException.
        switch (sURLMatcher.match(uri)) {
            case 11:
                table = "exam";
                returnUri = Exam.CONTENT_URI;
                break;
            case 12:
                table = "exam";
                returnUri = Exam.CONTENT_URI;
                selection = ProviderUtils.buildSelection(uri, "id", selection);
                break;
            case 21:
                table = "score";
                returnUri = Score.CONTENT_URI;
                break;
            case 22:
                table = "score";
                returnUri = Score.CONTENT_URI;
                selection = ProviderUtils.buildSelection(uri, "id", selection);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URL: "
                        + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rows = SQLiteInstrumentation.update(db, table, values, selection,
                selectionArgs);
        // Notify any watchers of the change
        Log.d(LOG_TAG, "notifyChange  url " + uri);
        // The log line above is written for every update. Notification goes out only when rows
        // changed, to both the requested URI and the collection URI.
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            if (returnUri != null) {
                getContext().getContentResolver().notifyChange(returnUri, null);
            }
        }
        return rows;
    }
}
