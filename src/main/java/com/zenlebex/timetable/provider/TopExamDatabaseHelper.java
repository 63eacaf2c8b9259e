/*
 * Keeps a bundled top_exam table in its own database file, top_exam.db at schema version 3, with
 * columns that mirror TopExam. from turns a TopExam into column values, and bulkInsert writes a
 * list of them inside one transaction. clear empties the table inside a transaction. getTopExams
 * reads all rows by descending priority and turns each cursor row into a TopExam. One instance is
 * shared through getInstance.
 */
package com.zenlebex.timetable.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.zenlebex.timetable.model.TopExam;

import java.util.ArrayList;
import java.util.List;

/**
 * 内置数据库, 表结构与TopExam对应
 */

public class TopExamDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance and kept afterwards; the first caller's context is the one
     * handed to SQLiteOpenHelper.
     */
    private static TopExamDatabaseHelper _instance;

    private TopExamDatabaseHelper(Context context) {
        super(context, "top_exam.db", null, 3);
    }

    /**
     * Rows are converted in cursor order. A null cursor yields an empty list, and a non-null
     * cursor is closed in every case.
     */
    private List<TopExam> buildTopExamsFromCursor(Cursor cursor) {
        List<TopExam> list = new ArrayList<TopExam>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        TopExam topExam = new TopExam(cursor);
                        list.add(topExam);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // return the rows read so far
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    public static ContentValues from(TopExam topExam) {
        // Seven values fill the capacity given here, with extraFields taken from getRemarks. The
        // type column is not set, so new rows get whatever default the table's schema gives it.
        ContentValues result = new ContentValues(7);
        result.put("name", topExam.getName());
        result.put("location", topExam.getLocation());
        result.put("date", topExam.getDate());
        result.put("startTime", topExam.getStartTime());
        result.put("endTime", topExam.getEndTime());
        result.put("extraFields", topExam.getRemarks());
        result.put("priority", topExam.priority);
        return result;
    }

    public static TopExamDatabaseHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new TopExamDatabaseHelper(context);
        }
        return _instance;
    }

    /**
     * All inserts run in one transaction that is committed at the end, and a row counts only when
     * its insert returns a positive id. If an exception escapes mid-list, endTransaction runs
     * without setTransactionSuccessful, so the whole batch is rolled back.
     */
    public int bulkInsert(List<TopExam> topExamList) {
        SQLiteDatabase db = getWritableDatabase();
        int numInserted = 0;

        db.beginTransaction();
        try {
            for (TopExam topExam : topExamList) {
                ContentValues rowValues = from(topExam);
                long result = SQLiteInstrumentation.insert(db, "top_exam", "", rowValues);
                if (result > 0) {
                    numInserted++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return numInserted;
    }

    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // A null where clause deletes every row.
            SQLiteInstrumentation.delete(db, "top_exam", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<TopExam> getTopExams() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = SQLiteInstrumentation.query(db, "top_exam", null, null, null, null, null, "priority DESC");
        return buildTopExamsFromCursor(cursor);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because of the unique constraint on name, location, date and startTime, a second row
        // with the same four values is rejected.
        String ddl = "CREATE TABLE top_exam" +
                " (" +
                "_id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "location TEXT," +
                "date TEXT," +
                "startTime TEXT," +
                "endTime TEXT," +
                "extraFields TEXT," +
                "priority INTEGER," +
                "type INTEGER," +
                "unique(name,location,date,startTime));";
        SQLiteInstrumentation.execSQL(db, ddl);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases created before version 3 lack extraFields and type, so both columns are added
        // with not-null defaults. onCreate already includes them for new installs.
        if (oldVersion < 3) {
            String ddl = "alter table top_exam add column extraFields text not null default '';";
            SQLiteInstrumentation.execSQL(db, ddl);
            ddl = "alter table top_exam add column type INTEGER not null default 0;";
            SQLiteInstrumentation.execSQL(db, ddl);
        }
    }
}
