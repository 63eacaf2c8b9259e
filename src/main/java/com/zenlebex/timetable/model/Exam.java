/*
 * An exam record that moves between a content-provider cursor, server JSON, a TopExam and
 * ContentValues for storage. The cursor constructor reads columns by position in the order of
 * EXAM_QUERY_COLUMNS, and toContentValues writes the same column names except id. The date text
 * drives scheduling: alertTime and compareTo parse it through Dates, and the JSON constructor can
 * recover week and weekday from it.
 */
package com.zenlebex.timetable.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.provider.TimetableProvider;
import com.zenlebex.timetable.util.Fn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Exam extends BaseExam implements Serializable, Comparable<Exam> {

    /**
     * The cursor constructor reads by position in this order, from 0 id and 1 cname to 13 weekday,
     * so reordering the array means changing that constructor too.
     */
    public static final String[] EXAM_QUERY_COLUMNS = new String[]{"id",
            "cname", "date",
            "startTime", "endTime",
            "location", "sourceFrom",
            "eid", "remarks",
            "type", "state", "appWidgetId",
            "week", "weekday"};
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + TimetableProvider.UPLUS_AUTHORITY + "/exams");
    /**
     * 0: from eas
     * 1: from manually add
     */
    public int sourceFrom = 0;
    public long eid = 0;
    // 考试信息桌面widget的id
    public int appWidgetId = 0;

    public Exam() {
        super();
    }

    /**
     * @param cursor exam cursor
     */
    public Exam(Cursor cursor) {
        // Positions follow EXAM_QUERY_COLUMNS; the name comes from column 1 even though it is set
        // later.
        _id = cursor.getInt(0);
        setDate(cursor.getString(2));
        setStartTime(cursor.getString(3));
        setEndTime(cursor.getString(4));
        setLocation(cursor.getString(5));
        sourceFrom = cursor.getInt(6);
        eid = cursor.getLong(7);
        setRemarks(cursor.getString(8));
        setType(cursor.getInt(9));
        setName(cursor.getString(1));
        state = cursor.getInt(10);
        appWidgetId = cursor.getInt(11);
        setWeek(cursor.getInt(12));
        setWeekday(cursor.getInt(13));
    }

    /**
     * @param json 考试的JSON数据
     */
    public Exam(JSONObject json) {
        setDate(json.getString("date"));
        setStartTime(json.getString("startTime"));
        setEndTime(json.getString("endTime"));
        setLocation(json.getString("location"));
        eid = json.getLongValue("eid");
        remarks = json.getString("remarks");
        setType(json.getIntValue("type"));
        setName(json.getString("cname"));
        sourceFrom = 0;

        // getIntValue gives 0 for a missing key, which enables the fallback below.
        week = json.getIntValue("week");
        weekday = json.getIntValue("weekday");
        Pattern pattern = Pattern.compile("第(\\d+)周 星期(\\d+)");
        if (week == 0 && weekday == 0 && pattern.matcher(getDate()).find()) { // 从日期文本中解析周和星期
            // Takes the first two digit runs anywhere in the date text, so "第12周 星期3" gives week
            // 12 and weekday 3.
            Matcher m = Pattern.compile("\\d+").matcher(getDate());
            if (m.find()) {
                week = Integer.parseInt(m.group());
            }
            if (m.find()) {
                weekday = Integer.parseInt(m.group());
            }
        }

    }

    /**
     * Copies the display fields and marks the exam as added by hand (sourceFrom 1); eid, week and
     * weekday keep their defaults.
     */
    public Exam(TopExam topExam) {
        setDate(topExam.getDate());
        setLocation(topExam.getLocation());
        setStartTime(topExam.getStartTime());
        setEndTime(topExam.getEndTime());
        remarks = topExam.getRemarks();
        sourceFrom = 1;
        setType(topExam.getType());
        setName(topExam.getName());
    }

    public static List<Exam> createExams(JSONArray array) {
        List<Exam> exams = new ArrayList<Exam>();
        for (int i = 0, size = array.size(); i < size; i++) {
            exams.add(new Exam(array.getJSONObject(i)));
        }
        return exams;
    }

    public long alertTime() {
        // Normally four hours before the instant parsed from the date text. If that moment has
        // passed or is within 500 ms, it returns the earlier of three seconds from now and 500 ms
        // before the exam, so an exam two hours away gives now + 3000 ms.
        long fourHoursBefore = examDate().getTime() - 4 * DateUtils.HOUR_IN_MILLIS;
        long now = System.currentTimeMillis();
        if (fourHoursBefore - 500 < now) {
            return Math.min(now + 3000, examDate().getTime() - 500);
        }
        return fourHoursBefore;
    }

    @Override
    public int compareTo(Exam other) {
        // Exams already over keep -1 and the others take timeOf, whose fallbacks 10 and 100 also
        // sit at or below one second. Only a pair of two real times reaches Fn.asc; every other
        // pair goes to Fn.desc.
        long time = -1;
        long otherTime = -1;
        boolean timeOver = Dates.isOver(getDate());
        boolean otherOver = Dates.isOver(other.getDate());

        time = !timeOver ? Dates.timeOf(getDate(), getStartTime()) : time;
        otherTime = !otherOver ? Dates.timeOf(other.getDate(),
                other.getStartTime()) : otherTime;
        if (time > DateUtils.SECOND_IN_MILLIS
                && otherTime > DateUtils.SECOND_IN_MILLIS) {
            return Fn.asc(time, otherTime);
        } else {
            return Fn.desc(time, otherTime);
        }
    }

    @Nullable
    public Date examDate() {
        return Dates.parseDateOrNull(getDate());
    }

    public boolean isNew() {
        // Any id below 1 counts as new.
        return _id < 1;
    }

    public void markAsFromAdd() {
        sourceFrom = 1;
    }


    public ContentValues toContentValues() {
        // id is not written; 7 is only the initial capacity.
        ContentValues values = new ContentValues(7);
        values.put("cname", getName());
        values.put("date", getDate());
        values.put("startTime", getStartTime());
        values.put("endTime", getEndTime());
        values.put("location", getLocation());

        values.put("sourceFrom", sourceFrom);
        values.put("eid", eid);
        values.put("remarks", getRemarks());
        values.put("type", getType());
        values.put("state", this.state);
        values.put("appWidgetId", appWidgetId);

        values.put("week", week);
        values.put("weekday", weekday);


        return values;
    }


    public EventInfo toEventInfo() {
        EventInfo event = new EventInfo();
        // Uses fixed Chinese labels, and the time shown is the start time only.
        event.text = getName();
        event.textLabel = "科目";
        event.location = getLocation();
        event.locationLabel = "地点";
        event.time = getStartTime();
        event.timeLabel = "开考时间";
        return event;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Writes the keys name and id, while the JSON constructor reads cname and eid.
        json.put("name", getName());
        json.put("remarks", remarks);
        json.put("location", getLocation());
        json.put("startTime", getStartTime());
        json.put("date", getDate());
        json.put("endTime", getEndTime());
        json.put("type", getType());
        json.put("id", eid);

        json.put("week", getWeek());
        json.put("weekday", getWeekday());
        return json;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Exam{");
        sb.append("id=").append(_id);
        sb.append(", sourceFrom=").append(sourceFrom);
        sb.append(", eid=").append(eid);
        sb.append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}
