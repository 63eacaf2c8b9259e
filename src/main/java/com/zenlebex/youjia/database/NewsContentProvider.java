/*
 * Exposes the news table to content resolvers, mapping a collection URI and a single-row URI under
 * one authority onto query, insert, update and delete. Each method first runs the URI through the
 * static matcher and throws on anything unmatched. For the single-row form it narrows the caller's
 * selection through ProviderUtils before touching the database. Every call shares the helper
 * opened in onCreate. Insert, update and delete then notify observers of News.CONTENT_URI so that
 * cursors built from this data can refresh.
 */
package com.zenlebex.youjia.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.zenlebex.timetable.util.ProviderUtils;
import com.zenlebex.youjia.model.News;
import com.zenlebex.youjia.util.YoujiaLog;

/**
 * Serves the news table through two URIs:
 * {@code news} for all rows and {@code news/#} for a single row by {@code _id}.
 */
public class NewsContentProvider extends ContentProvider {

    /**
     * The incoming URI matches the NEWS URI pattern
     */
    private static final int NEWS = 1;
    /**
     * The incoming URI matches the NEWS ID URI pattern
     */
    private static final int NEWS_ID = 2;
    /**
     * A URI matcher used to check incoming URIs against known URI patterns.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Both patterns share one authority: the bare table path maps to NEWS, and the path with
        // one trailing numeric segment ('#' matches digits only, e.g. news/42) maps to NEWS_ID.
        sURLMatcher.addURI(
                "com.zenlebex.youjia.news.provider", NewsDatabaseHelper.TABLE_NEWS, NEWS);

        sURLMatcher.addURI(
                "com.zenlebex.youjia.news.provider", NewsDatabaseHelper.TABLE_NEWS + "/#", NEWS_ID);


    }

    /**
     * Set once in onCreate from the process-wide helper instance, and every operation gets its
     * database from it, so no operation can run before onCreate.
     */
    private NewsDatabaseHelper mOpenHelper;

    public NewsContentProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // A NEWS URI passes the caller's selection through unchanged, so a null selection deletes
        // every row; a NEWS_ID URI is narrowed to its row first.
        int match = sURLMatcher.match(uri);
        switch (match) {
            case NEWS:
                break;
            case NEWS_ID:
                selection = ProviderUtils.buildSelection(uri, selection);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }

        int deleteCount = SQLiteInstrumentation.delete(mOpenHelper.getWritableDatabase(),
                NewsDatabaseHelper.TABLE_NEWS, selection, selectionArgs);

        // Observers of the collection URI are notified even when deleteCount is zero.
        getContext().getContentResolver().notifyChange(News.CONTENT_URI, null);

        return deleteCount;
    }

    @Override
    public String getType(Uri uri) {
        int match = sURLMatcher.match(uri);
        switch (match) {
            case NEWS:
                return NewsDatabaseHelper.CONTENT_TYPE;
            case NEWS_ID:
                return NewsDatabaseHelper.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the collection URI accepts inserts; inserting at news/5 throws rather than choosing
        // the _id.
        int match = sURLMatcher.match(uri);

        Uri insertUri = null;

        switch (match) {
            case NEWS:
                insertUri = mOpenHelper.commonInsert(values);
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        // This runs even when commonInsert returned null for a failed insert, so callers must
        // check the returned URI rather than rely on the notification.
        getContext().getContentResolver().notifyChange(News.CONTENT_URI, null);

        return insertUri;
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = NewsDatabaseHelper.from(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String table = NewsDatabaseHelper.TABLE_NEWS;
        builder.setTables(table);

        String where;
        int match = sURLMatcher.match(uri);
        switch (match) {
            case NEWS:
                where = selection;
                break;
            case NEWS_ID:
                // Restrict the selection to the row given in the URI
                where = ProviderUtils.buildSelection(uri, selection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // No grouping or having is applied; projection and sortOrder go straight through, so a
        // null projection returns every column.
        Cursor c = builder.query(db, projection, where, selectionArgs, null, null, sortOrder);

        if (c == null) {
            if (YoujiaLog.DEBUG) YoujiaLog.v("Newss.query: failed");
        } else {
            // The cursor watches the exact URI that was queried, so it learns of later changes
            // signalled on that URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int count = 0;

        int match = sURLMatcher.match(uri);
        switch (match) {
            case NEWS:
                break;
            case NEWS_ID:
                selection = ProviderUtils.buildSelection(uri, selection);
                break;
            default:
                // Unlike the other methods, an unmatched URI here raises
                // UnsupportedOperationException, so a caller catching only
                // IllegalArgumentException will not see it.
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }

        SQLiteDatabase newsDatabase = mOpenHelper.getWritableDatabase();
        count = SQLiteInstrumentation.update(newsDatabase, NewsDatabaseHelper.TABLE_NEWS, values,
                selection, selectionArgs);

        // For a row update such as news/5, observers of that row and observers of the whole
        // collection are both notified.
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(News.CONTENT_URI, null);

        return count;
    }
}
