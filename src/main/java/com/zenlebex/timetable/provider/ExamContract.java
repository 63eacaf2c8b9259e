/*
 * Helpers for exam rows: delete one row by id through the resolver, and turn a query cursor into
 * Exam objects.
 */
package com.zenlebex.timetable.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.zenlebex.timetable.model.Exam;

import java.util.ArrayList;
import java.util.List;

public class ExamContract {
    public static boolean delete(Context context, int id) {
        Uri uri = ContentUris.withAppendedId(Exam.CONTENT_URI, id);
        ContentResolver contentResolver = context.getContentResolver();
        // True only when the id URI removed exactly one row; zero or several rows give false.
        return 1 == contentResolver.delete(uri, null, null);
    }

    @NonNull
    public static List<Exam> cursorToExams(Cursor cursor) {
        List<Exam> list = new ArrayList<>();
        // A null cursor gives an empty list; otherwise every row is read and the cursor is closed,
        // so callers must not use it afterwards.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new Exam(cursor));
            }
            cursor.close();
        }
        return list;
    }
}
