/*
 * Holds one course grade and moves it between a database Cursor, a JSON payload and ContentValues
 * for the provider at CONTENT_URI. Rows read through a Cursor must follow SCORE_QUERY_COLUMNS
 * order, while JSON builds skip cno and _id. compareTo orders scores newest term first.
 */
package com.zenlebex.timetable.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.provider.TimetableProvider;
import com.zenlebex.timetable.util.Str;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩模型
 */
public class Score extends BaseModel implements Comparable<Score> {

    public static final Uri CONTENT_URI = Uri
            .parse("content://" + TimetableProvider.UPLUS_AUTHORITY + "/scores");

    /**
     * These positions are the indexes Score(Cursor) reads, so reordering this array breaks that
     * constructor.
     */
    public static final String[] SCORE_QUERY_COLUMNS = {
            "id", // 0
            "cno", // 1
            "cname", // 2
            "credit", // 3
            "grade", // 4
            "term", // 5
    };

    public String cno;
    /**
     * 课程名称
     */
    public String cname;
    /**
     * 学分
     */
    public String credit;
    /**
     * 成绩
     */
    public String grade;
    /**
     * 学期
     */
    public int term = 0;

    public Score() {
    }

    public Score(Cursor cursor) {
        this._id = cursor.getInt(0);
        this.cno = cursor.getString(1);
        this.cname = cursor.getString(2);
        this.credit = cursor.getString(3);
        this.grade = cursor.getString(4);
        this.term = cursor.getInt(5);
    }

    /**
     * cno and _id are not read, so they keep their defaults, and a missing term becomes 0.
     */
    public Score(JSONObject json) {
        cname = json.getString("cname");
        credit = json.getString("credit");
        grade = json.getString("grade");
        term = json.getIntValue("term");
    }

    public static List<Score> createScores(JSONArray array) {
        int length = array.size();
        List<Score> scores = new ArrayList<Score>();
        for (int i = 0; i < length; i++) {
            Score score = new Score(array.getJSONObject(i));
            scores.add(score);
        }
        return scores;
    }

    /**
     * A term below 20061 sorts after every valid term, and two such terms compare equal. Otherwise
     * a later term sorts first, e.g. 2013142 comes before 2013141.
     */
    @Override
    public int compareTo(Score score) {

        // The default covers an invalid this term: 0 against another invalid term, 1 otherwise. A
        // valid this term overrides it below, so 2013142 vs 2013141 gives -1, equal terms give 0,
        // and 2013141 vs 2013142 keeps 1.
        int result = score.term < 20061 ? 0 : 1;
        if (this.term >= 20061) {
            if (this.term == score.term) {
                result = 0;
            } else if (this.term >= score.term) {
                result = -1;
            }
        }
        return result;
    }

    public int getTerm() {
        return term;
    }

    /**
     * The empty check guards the equals call, so a null grade returns false instead of throwing.
     */
    public boolean isTag() {
        return !Str.isEmpty(grade) && grade.equals("tag");
    }

    /**
     * _id is not written, only the five data columns.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("cno", cno);
        cv.put("cname", cname);
        cv.put("credit", credit);
        cv.put("grade", grade);
        cv.put("term", term);
        return cv;
    }

}
