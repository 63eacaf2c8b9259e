/*
 * Owns the SQLite file behind the news provider: it creates the single news table on first open
 * and gives the provider one-call helpers for insert, clear and emptiness checks, each opening the
 * database on demand. Callers reach one instance per process through from, so the provider and any
 * other code share the same open database.
 */
package com.zenlebex.youjia.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.zenlebex.timetable.util.DbUtils;
import com.zenlebex.youjia.model.News;

public class NewsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "news.db";
    private static final int DATABASE_VERSION = 1;
    static final String TABLE_NEWS = "news";
    static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.zenlebex.news";
    static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.zenlebex.news";
    private static NewsDatabaseHelper instance;

    private NewsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static NewsDatabaseHelper from(Context context) {
        // The first caller's context is kept for the life of the instance; later calls ignore
        // their argument and return the same object.
        if (instance == null) instance = new NewsDatabaseHelper(context);
        return instance;
    }

    public boolean clear() {
        SQLiteDatabase db = getWritableDatabase();
        return DbUtils.clear(db, TABLE_NEWS);
    }

    public Uri commonInsert(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        long row = DbUtils.insert(db, TABLE_NEWS, values);
        // A row id below 1 counts as a failure and yields null; otherwise, for example, row 7
        // gives CONTENT_URI with 7 appended.
        return row < 1 ? null : ContentUris.withAppendedId(News.CONTENT_URI, row);
    }

    public boolean isEmpty() {
        return DbUtils.queryIsEmpty(getReadableDatabase(), TABLE_NEWS);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();

        sql.append("CREATE TABLE " + TABLE_NEWS + "(");
        sql.append("_id INTEGER PRIMARY KEY autoincrement,");
        sql.append("id TEXT ,");
        sql.append("top INTEGER DEFAULT 0 ,");
        sql.append("title TEXT ,");
        sql.append("summary TEXT ,");
        sql.append("content TEXT ,");
        sql.append("created INTEGER ,");
        sql.append("creator TEXT ,");
        sql.append("creatorId TEXT ,");
        sql.append("state INTEGER ,");
        sql.append("sourceUrl TEXT ,");
        sql.append("views INTEGER ,");
        sql.append("newsPics TEXT ,");
        sql.append("extras TEXT ,");
        // A second row with an id already stored replaces the earlier one instead of failing.
        // Because _id autoincrements, the replacement row gets a new _id.
        sql.append("CONSTRAINT news_unique_index UNIQUE(id) ON CONFLICT REPLACE)");

        SQLiteInstrumentation.execSQL(
                db, sql.toString()
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
