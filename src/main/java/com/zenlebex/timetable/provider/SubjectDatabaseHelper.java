/*
 * Owns subjects.db and its single subjects table, which the subject provider uses for inserts and
 * for readable and writable connections. Fresh installs get the full current schema from onCreate.
 * Databases at version 1 are brought forward in onUpgrade by adding columns, so their rows are
 * kept.
 */
package com.zenlebex.timetable.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.util.DbUtils;

public class SubjectDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "subjects.db";
    private static final int DATABASE_VERSION = 2;

    public SubjectDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public boolean clear() {
        return DbUtils.clear(getWritableDatabase(), "subjects");
    }

    /**
     * Package-private; it returns null rather than throwing when DbUtils.insert reports a negative
     * row id, and SubjectProvider relies on that null to skip the alarm refresh.
     */
    Uri commonInsert(ContentValues contentValues) {
        SQLiteDatabase database = getWritableDatabase();
        long rowId = DbUtils.insert(database, "subjects", contentValues);
        if (rowId < 0) {
            return null;
        } else {
            return ContentUris.withAppendedId(Subject.CONTENT_URI, rowId);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE subjects(_id INTEGER PRIMARY KEY,school TEXT,sno TEXT,code TEXT,name TEXT,nature TEXT,credit TEXT,teacherName TEXT,location TEXT,weekday INTEGER,weekFrom INTEGER,weekTo INTEGER,sectionFrom INTEGER,sectionTo INTEGER,color INTEGER,ahead INTEGER,oddEvenFlag INTEGER ,sourceFrom INTEGER ,extra TEXT ,term INTEGER default 0,yid INTEGER default -1,modified INTEGER default 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 0) {
            return;
        }
        Log.i(TAG, "Upgrading subjects database from version "
                + oldVersion + " to " + newVersion
                + " , which will destroy all old data");
        // Version 1 tables lack the last four columns of the create statement; each ALTER adds one
        // with the same default, so both paths end up with the same schema.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE subjects ADD COLUMN extra TEXT;");
            db.execSQL("ALTER TABLE subjects ADD COLUMN term INTEGER default 0;");
            db.execSQL("ALTER TABLE subjects ADD COLUMN yid INTEGER default -1;");
            db.execSQL("ALTER TABLE subjects ADD COLUMN modified INTEGER default 0;");
        }
    }

    public Cursor subjectIdNameCursor() {
        SQLiteDatabase database = getReadableDatabase();
        // "group by name" yields one row per distinct name; the _id comes from one row of each
        // group, and the query does not pick which one.
        return database.rawQuery(
                "select _id,name from subjects group by name;", null);
    }

    private static final String TAG = SubjectDatabaseHelper.class.getSimpleName();
}
