package com.zenlebex.timetable.provider;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.zenlebex.timetable.model.Score;

import java.util.ArrayList;
import java.util.List;

public class ScoreContract {

    /**
     * Reads every row (projection Score.SCORE_QUERY_COLUMNS) from the start into a mutable list.
     * The cursor stays open: the CursorLoader that owns it may hand the same cursor over again.
     */
    @NonNull
    public static List<Score> cursorToScores(Cursor cursor) {
        List<Score> list = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                list.add(new Score(cursor));
            }
        }
        return list;
    }
}
