package com.zenlebex.youjia.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.collect.Lists;
import com.zenlebex.timetable.model.BaseModel;
import com.zenlebex.youjia.model.News;

import java.util.Collections;
import java.util.List;

public class NewsContract {

    /**
     * Succeeds only when every item was inserted; an empty list gives true.
     */
    public static boolean add(Context context, List<News> newsList) {
        int result = context.getContentResolver().bulkInsert(News.CONTENT_URI,
                BaseModel.toContentValuesArray(newsList));
        return result == newsList.size();
    }

    /**
     * cursor to news list, closing the cursor afterwards
     *
     * @param cursor if cursor is null return empty list {@link Collections#emptyList()}
     */
    public static List<News> cursorToNews(Cursor cursor) {
        List<News> newsList;
        if (cursor == null) {
            newsList = Collections.emptyList();
        } else {
            newsList = Lists.newArrayList();
            // Each row is read at the cursor's current position, so the cursor must not have been
            // advanced past the first row.
            while (cursor.moveToNext()) {
                newsList.add(new News(cursor));
            }
            // The cursor is closed here, so the caller must not use it afterwards.
            cursor.close();
        }
        return newsList;
    }

    /**
     * give {@code _id} in the database {@link com.zenlebex.youjia.database.NewsDatabaseHelper},
     * to edit the {@code content} value in the database
     *
     * @return {@code true} if edit the database success
     */
    public static boolean updateByRowId(Context context, int rowId, String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        Uri rowUri = ContentUris.withAppendedId(News.CONTENT_URI, rowId);
        int changeRowCount = context.getContentResolver().update(rowUri, values, null, null);
        // Anything other than exactly one changed row counts as failure, including a missing id.
        return changeRowCount == 1;
    }

}
