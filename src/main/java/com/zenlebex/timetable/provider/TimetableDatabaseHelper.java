/*
 * Stores exams and scores in the SQLite database uplus.db and creates or upgrades its exam, score
 * and messages tables. Callers share one helper obtained from getHelper. Most writes run in a
 * transaction on the writable database, pass through package-private wrappers that hand each
 * statement to SQLiteInstrumentation, and on success several of them notify observers of
 * Exam.CONTENT_URI or Score.CONTENT_URI through the held Context. Reads turn cursor rows into Exam
 * objects in readExamListFrom, which sets ExamRowHelper's shared column indexes before reading any
 * row and closes the cursor afterwards.
 */
package com.zenlebex.timetable.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.model.Score;
import com.zenlebex.timetable.util.ArrayUtils;
import com.zenlebex.timetable.util.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite DB access object
 */
public class TimetableDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Held only to reach the ContentResolver for change notifications, so it must outlive the
     * helper. With getHelper it is the Context of the first call.
     */
    private Context mContext;
    private static TimetableDatabaseHelper _instance;

    /**
     * The version passed to SQLiteOpenHelper. A stored database with a lower number triggers
     * onUpgrade, so raising it requires a matching step there.
     */
    private static final int DATABASE_VERSION = 11;

    /**
     * Loads every exam and calls guessAndSetType on each in turn until the first one that reports
     * a CET type. Only that exam is saved through updateExam before the loop stops, and the result
     * is true only if its guessed type equals the requested type. Guesses made on exams before it
     * stay in memory and are not stored. For example, if the first CET exam found is guessed as
     * type 2, a call with type 1 saves it as type 2 and returns false.
     */
    private boolean deepSearchCETAndSetType(int type) { //返回是否deep search到的类型是否满足要求
        boolean result = false;
        List<Exam> exams = findExams();
        for (Exam e : exams) {
            e.guessAndSetType();
            if (e.isCETType()) {
                if (e.getType() == type) result = true;
                updateExam(e);
                break;
            }
        }
        return result;
    }

    /**
     * True for a null cursor, a closed cursor or a cursor with no rows. As a side effect it moves
     * an open cursor to its first row, and readExamListFrom relies on that position when it starts
     * reading.
     */
    public static boolean isEmpty(Cursor cursor) {
        return !(cursor != null && !cursor.isClosed()) || !cursor.moveToFirst();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. The Context from the
     * first call is the one kept, and the arguments of later calls are ignored.
     */
    public static synchronized TimetableDatabaseHelper getHelper(Context context) {
        if (null == _instance) {
            _instance = new TimetableDatabaseHelper(context);
        }
        return _instance;
    }

    public TimetableDatabaseHelper(Context context) {
        super(context, "uplus.db", null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * If opening for reading throws SQLiteException, it tries the writable database instead. An
     * exception from that second attempt reaches the caller.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase database;
        try {
            database = super.getReadableDatabase();
        } catch (SQLiteException e) {
            Log.w("SQLiteOpenHelper", "getReadableDatabase error");
            database = getWritableDatabase();
        }
        return database;
    }

    /**
     *
     * @Description Called when the database is created for the first time. called by getReadableDatabase or getWritableDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("SQLiteOpenHelper", "create table...");
        // The unique(cname) ON CONFLICT REPLACE constraint allows one row per course name.
        // Inserting an exam whose cname already exists deletes the old row and stores the new one.
        execSQL("create table exam(id integer primary key autoincrement,"
                        + "school text,"
                        + "sno text,"
                        + "cname text,"
                        + "time text,"
                        + "date text,"
                        + "startTime text,"
                        + "endTime text,"
                        + "location text,"
                        + "sourceFrom integer default 0,"
                        + "eid integer default 0,"
                        + "remarks text,"
                        + "type integer default 0,"
                        + "state integer default 0,"
                        + "appWidgetId integer default 0 ,"
                        + "week integer default 0,"
                        + "weekday integer default 0,"
                        + "constraint exam_unique_index unique(cname) ON CONFLICT REPLACE);",
                db);
        // Score rows have no uniqueness rule, so addScores clears the table before inserting to
        // avoid duplicates.
        execSQL("create table score(id integer primary key autoincrement,"
                        + "school text,"
                        + "sno text,"
                        + "cno text,"
                        + "cname text,"
                        + "credit text,"
                        + "grade text, "
                        + "term integer not null default 0);",
                db);

        // Same definition as the version 7 upgrade step, so new and upgraded databases end with
        // identical messages tables.
        execSQL("CREATE TABLE messages("
                        + "_id INTEGER PRIMARY KEY,"
                        + "mid integer default 0,"
                        + "dialog_id integer default 0,"
                        + "sender_uid integer default 0,"
                        + "sender_name text,"
                        + "title text,"
                        + "summary text,"
                        + "content text,"
                        + "created integer default 0,"
                        + "readTime integer default 0,"
                        + "type integer default 0,"
                        + "syncState integer default 0"
                        + ");",
                db);
    }

    /**
     * called by getReadableDatabase or getWritableDatabase
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int currentVersion, int newVersion) {
        // A stored version of 0 gets no upgrade steps at all.
        if (currentVersion == 0) return;
        // Each block runs for every older version, in ascending order, so a database several
        // versions behind receives every step in sequence. The week and weekday columns, which the
        // version 10 step reads and writes back, are added in that step for a database older than
        // 10. New steps must be appended with the next threshold and must match the columns that
        // onCreate already declares.
        if (currentVersion < 4) {
            execSQL(" alter table exam add column sourceFrom integer not null default 0;", db);
        }

        if (currentVersion < 5) {
            execSQL("alter table exam add column eid INTEGER not null default 0;", db);
            execSQL("alter table exam add column remarks text not null default '';", db);
            execSQL("alter table exam add column type INTEGER not null default 0;", db);
            execSQL("alter table exam add column state INTEGER not null default 0;", db);
            execSQL("alter table exam add column appWidgetId INTEGER not null default 0;", db);
            execSQL("alter table score add column term integer not null default 0;", db);
        }
        if (currentVersion < 7) {
            // Removes two tables that the current schema no longer declares, then creates messages
            // for databases that predate it.
            execSQL("DROP TABLE IF EXISTS login;", db);
            execSQL("DROP TABLE IF EXISTS subject;", db);
            execSQL("CREATE TABLE messages("
                            + "_id INTEGER PRIMARY KEY,"
                            + "mid integer default 0,"
                            + "dialog_id integer default 0,"
                            + "sender_uid integer default 0,"
                            + "sender_name text,"
                            + "title text,"
                            + "summary text,"
                            + "content text,"
                            + "created integer default 0,"
                            + "readTime integer default 0,"
                            + "type integer default 0,"
                            + "syncState integer default 0"
                            + ");",
                    db);
        }
        if (currentVersion < 10) {
            // Rebuilds the exam table so the unique cname index can be created. Rows are read in
            // ascending id order, every row is deleted, the index is created, and the rows are
            // inserted again with REPLACE. Among rows sharing a cname, the one read last (highest
            // id) is the one kept. For example, ids 3 and 7 both named "Math" leave only the data
            // of row 7.
            execSQL("DROP INDEX IF EXISTS exam_unique_index;", db);
            execSQL("alter table exam add column week INTEGER not null default 0;", db);
            execSQL("alter table exam add column weekday INTEGER not null default 0;", db);
            // readExamListFrom closes this cursor, and the delete below runs only after all rows
            // are held in memory.
            List<Exam> exams = readExamListFrom(query(db, "exam", null, null, null, null, null, " id ASC"));

            delete(db, "exam", null, null);

            execSQL("CREATE UNIQUE INDEX IF NOT EXISTS exam_unique_index ON exam(cname)", db);

            for (Exam e : exams) {
                ContentValues cv = e.toContentValues();
                String table = "exam";
                String nullColumnHack = "";
                int conflictAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                insertWithOnConflict(db, table, nullColumnHack, cv, conflictAlgorithm);
            }
        }
        // A version 10 database skips the block above, so it gets the week and weekday columns
        // here instead.
        if (currentVersion == 10) {
            execSQL("alter table exam add column week INTEGER not null default 0;", db);
            execSQL("alter table exam add column weekday INTEGER not null default 0;", db);
        }
    }

    /**
     * If at least one row already has type 1 the answer is true at once. Otherwise it falls back
     * to deepSearchCETAndSetType, which may rewrite and save one exam's type.
     */
    public boolean hasCET4Exam() {
        return 0 >= countOfExamByType(1) ? deepSearchCETAndSetType(1) : true;
    }

    /**
     * Same rule as hasCET4Exam, using type 2.
     */
    public boolean hasCET6Exam() {
        return 0 >= countOfExamByType(2) ? deepSearchCETAndSetType(2) : true;
    }

    /**
     * Both deletes commit together or not at all. The method returns true whenever it completes,
     * and an exception from a delete reaches the caller after the rollback. No change notification
     * is sent.
     */
    public boolean clearForLogout() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            delete(db, "score", null, null);
            delete(db, "exam", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Column indexes are static and shared by every use. initIndex must run on a cursor before
     * from reads its rows. A column missing from the cursor gets index -1.
     */
    static class ExamRowHelper {
        private static int id;
        private static int cname;
        private static int date;
        private static int startTime;
        private static int endTime;
        private static int location;
        private static int sourceFrom;
        private static int remarks;
        private static int eid;
        private static int type;
        private static int appWidgetId;
        private static int week;
        private static int weekday;

        /**
         * Maps the current row only and does not move the cursor.
         */
        static Exam from(Cursor cursor) {
            Exam exam = new Exam();
            exam._id = cursor.getInt(id);
            exam.eid = cursor.getLong(eid);
            exam.appWidgetId = cursor.getInt(appWidgetId);
            exam.setType(cursor.getInt(type));
            exam.setName(cursor.getString(cname));
            exam.setDate(cursor.getString(date));
            exam.setStartTime(cursor.getString(startTime));
            exam.setEndTime(cursor.getString(endTime));
            exam.setLocation(cursor.getString(location));
            exam.sourceFrom = cursor.getInt(sourceFrom);
            exam.setRemarks(cursor.getString(remarks));
            exam.setWeek(cursor.getInt(week));
            exam.setWeekday(cursor.getInt(weekday));
            return exam;
        }

        static void initIndex(Cursor cursor) {
            id = cursor.getColumnIndex("id");
            cname = cursor.getColumnIndex("cname");
            date = cursor.getColumnIndex("date");
            startTime = cursor.getColumnIndex("startTime");
            endTime = cursor.getColumnIndex("endTime");
            location = cursor.getColumnIndex("location");
            sourceFrom = cursor.getColumnIndex("sourceFrom");
            remarks = cursor.getColumnIndex("remarks");
            type = cursor.getColumnIndex("type");
            eid = cursor.getColumnIndex("eid");
            appWidgetId = cursor.getColumnIndex("appWidgetId");
            week = cursor.getColumnIndex("week");
            weekday = cursor.getColumnIndex("weekday");
        }
    }

    /**
     * Always returns a non-null list. Any exception while reading is printed and stops the loop,
     * so the caller gets the rows mapped so far. The cursor is closed in every case.
     */
    private static List<Exam> readExamListFrom(Cursor cursor) {
        List<Exam> exams = new ArrayList<>();
        try {
            if (isEmpty(cursor)) return exams;
            ExamRowHelper.initIndex(cursor);
            while (!cursor.isAfterLast()) {
                Exam exam = ExamRowHelper.from(cursor);
                exams.add(exam);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return exams;
    }

    /**
     * Finds exams whose stored type marks them as CET exams.
     */
    public List<Exam> cetExams() {
        SQLiteDatabase db = getReadableDatabase();
        int type = 1;
        String selection = " type = ? or type = ?";
        // Type 1 (CET4) and type 2 (CET6) rows match.
        String[] args = new String[]{String.valueOf(type), String.valueOf(type + 1)};
        return readExamListFrom(query(db, "exam", null, selection, args, null, null, null));
    }

    /**
     * Returns the exams whose state column equals 2.
     */
    public List<Exam> getExpiresExams() {
        SQLiteDatabase db = getReadableDatabase();
        String selection = " state = ? ";
        String[] args = new String[]{String.valueOf(2)};
        return readExamListFrom(query(db, "exam", null, selection, args, null, null, null));
    }

    /**
     * With several rows of the same type, the first row the query returns is used. The query sets
     * no order.
     */
    @Nullable
    public Exam getExamByType(int type) {
        SQLiteDatabase db = getReadableDatabase();
        String selection = " type = ?";
        String[] args = new String[]{String.valueOf(type)};
        List<Exam> exams = readExamListFrom(query(db, "exam", null, selection, args, null, null, null));
        return exams.isEmpty() ? null : exams.get(0);
    }

    /**
     * Returns true even when no row has that id, because the delete count is not checked. It
     * returns false only when an exception is thrown.
     */
    public boolean removeExamById(int _id) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String selection = " id = ? ";
            String[] args = new String[]{_id + ""};
            delete(db, "exam", selection, args);
            db.setTransactionSuccessful();
            mContext.getContentResolver().notifyChange(Exam.CONTENT_URI, null);
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Matches on cname, which the unique constraint limits to at most one row.
     */
    public boolean removeExamByExamName(String name) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String selection = " cname =  ? ";
            String[] args = new String[]{name};
            delete(db, "exam", selection, args);
            db.setTransactionSuccessful();
            mContext.getContentResolver().notifyChange(Exam.CONTENT_URI, null);
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * The insert returns the new row id, or -1 on failure, and that value is copied into exam._id
     * in both cases. Only a positive id refreshes the exam and notifies observers. With REPLACE,
     * an exam whose cname already exists replaces the old row and gets a new id.
     */
    public boolean insertExam(Exam exam) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = exam.toContentValues();
            String table = "exam";
            String nullColumnHack = "";
            int conflictAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
            long index = insertWithOnConflict(db, table, nullColumnHack, cv, conflictAlgorithm);
            db.setTransactionSuccessful();
            exam._id = (int) index;
            if (index > 0) {
                exam.refresh();
                mContext.getContentResolver().notifyChange(Exam.CONTENT_URI, null);
            }
            return index > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * Matches the row by exam._id. CONFLICT_REPLACE means that if the new cname belongs to another
     * row, that other row is deleted. True, a refresh and a notification happen only when exactly
     * one row changed.
     */
    public boolean updateExam(Exam exam) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = exam.toContentValues();
            String[] args = ArrayUtils.toStringArray(exam._id);
            String whereClause = " id = ? ";
            String table = "exam";
            int result = updateWithOnConflict(db, table, contentValues, whereClause, args, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
            if (result == 1) {
                exam.refresh();
                mContext.getContentResolver().notifyChange(Exam.CONTENT_URI, null);
            }
            return result == 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * All rows are inserted in one transaction with one notification at the end. The row id from
     * each insert is not checked, so true means only that no exception was thrown. A list with two
     * exams of the same cname keeps the later one.
     */
    public boolean addExams(List<Exam> exams) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Exam newExam : exams) {
                ContentValues cv = newExam.toContentValues();
                String table = "exam";
                String nullColumnHack = "";
                int conflictAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
                insertWithOnConflict(db, table, nullColumnHack, cv, conflictAlgorithm);
            }
            db.setTransactionSuccessful();
            mContext.getContentResolver().notifyChange(Exam.CONTENT_URI, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    ///// Score Begin
    public boolean addScores(List<Score> scores) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            delete(db, "score", null, null);
            for (Score newScore : scores) {
                ContentValues cv = newScore.toContentValues();
                String table = "score";
                String nullColumnHack = "";
                insert(db, table, nullColumnHack, cv);
            }
            db.setTransactionSuccessful();
            mContext.getContentResolver().notifyChange(Score.CONTENT_URI, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts the rows of one type. DatabaseUtils.longForQuery reads the single value that count(*)
     * returns.
     */
    public long countOfExamByType(int type) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = " select count(*) from exam where type = ? ";
        String[] args = new String[]{String.valueOf(type)};
        return DatabaseUtils.longForQuery(db, sql, args);
    }

    /**
     * Changes only the appWidgetId column of the row matching exam._id and sends no change
     * notification. Returns true only if exactly one row was updated.
     */
    public boolean setExamAppWidgetIdById(Exam exam, int appWidgetId) {
        ContentValues cv = new ContentValues();
        cv.put("appWidgetId", appWidgetId);

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = " id = ? ";
            String[] args = new String[]{exam._id + ""};
            int count = update(db, "exam", cv, whereClause, args);
            db.setTransactionSuccessful();
            return count == 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * Reads every exam row in the order the query returns them.
     */
    @NonNull
    public List<Exam> findExams() {
        SQLiteDatabase db = getReadableDatabase();
        return readExamListFrom(query(db, "exam", null, null, null, null, null, null));
    }

    /**
     * Returns null when no exam is linked to that widget id. With several matches, the first
     * returned row is used.
     */
    public Exam getExamByAppWidgetId(int appWidgetId) {
        SQLiteDatabase db = getReadableDatabase();
        String selection = " appWidgetId = ? ";
        String[] args = new String[]{appWidgetId + ""};
        List<Exam> exams = readExamListFrom(query(db, "exam", null, selection, args, null, null, null));
        return exams.isEmpty() ? null : exams.get(0);
    }

    /**
     * db is declared as SQLiteDatabase, so any non-null db takes the SQLiteInstrumentation branch.
     * The same holds for each wrapper below.
     */
    void execSQL(String sql, SQLiteDatabase db) {
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }
    }

    long insert(SQLiteDatabase db, String table, String nullColumnHack, ContentValues cv) {
        if (!(db instanceof SQLiteDatabase)) {
            return db.insert(table, nullColumnHack, cv);
        } else {
            return SQLiteInstrumentation.insert(db, table, nullColumnHack, cv);
        }
    }

    long insertWithOnConflict(SQLiteDatabase db, String table, String nullColumnHack, ContentValues cv, int flags) {
        if (!(db instanceof SQLiteDatabase)) {
            return db.insertWithOnConflict(table, nullColumnHack, cv, flags);
        } else {
            return SQLiteInstrumentation.insertWithOnConflict(db, table, nullColumnHack, cv, flags);
        }
    }

    /**
     * Runs outside any transaction and turns a negative row id from DbUtils.insert into an
     * SQLException.
     */
    long commonInsert(String table, ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();
        long id = DbUtils.insert(db, table, cv);
        if (id < 0) {
            throw new SQLException("Failed to insert row");
        }
        return id;
    }

    /**
     * Returns the number of rows deleted. A null whereClause deletes every row in the table.
     */
    int delete(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        if (!(db instanceof SQLiteDatabase)) {
            return db.delete(table, whereClause, whereArgs);
        } else {
            return SQLiteInstrumentation.delete(db, table, whereClause, whereArgs);
        }
    }

    /**
     * Returns the number of rows changed, which setExamAppWidgetIdById compares with 1.
     */
    int update(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (!(db instanceof SQLiteDatabase)) {
            return db.update(table, values, whereClause, whereArgs);
        } else {
            return SQLiteInstrumentation.update(db, table, values, whereClause, whereArgs);
        }
    }

    /**
     * The returned cursor is handed to readExamListFrom, which closes it.
     */
    Cursor query(SQLiteDatabase db, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        if (!(db instanceof SQLiteDatabase)) {
            return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } else {
            return SQLiteInstrumentation.query(db, table, columns, selection, selectionArgs, groupBy, having, orderBy);
        }
    }

    /**
     * Returns the number of rows changed, which updateExam compares with 1.
     */
    int updateWithOnConflict(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        if (!(db instanceof SQLiteDatabase)) {
            return db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
        } else {
            return SQLiteInstrumentation.updateWithOnConflict(db, table, values, whereClause, whereArgs, conflictAlgorithm);
        }
    }
}
