/*
 * Represents one weekly slot of a course and moves it between a cursor, ContentValues, a Parcel
 * and clones, with labels built from its weeks, weekday and sections. calcNextLessonTime walks
 * forward from today to find when the slot next meets and stores the offset in
 * minutesToNxtLessonFromTodayZeroTime. createAlarm has to run after it, because it turns that
 * offset into a reminder whose label is a one-element JSON array. The colour falls back to a
 * preset picked by name hash, and allocColor gives a new subject the first unused preset.
 */
package com.zenlebex.timetable.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;
import android.text.format.DateUtils;

import com.alibaba.fastjson.JSONArray;
import com.zenlebex.timetable.provider.SubjectProvider;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.util.ColorUtils;
import com.zenlebex.timetable.util.Fn;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.model.Login;

import java.util.Comparator;
import java.util.List;
import java.util.Random;

import zenlebex.G;

/**
 * 课程: one row of the subjects table (one lesson plan of a course).
 */
public class Subject implements ModelAware, Parcelable, Cloneable {

    public static final Uri CONTENT_URI = Uri.parse("content://" + SubjectProvider.AUTHORITY + "/subject");

    /**
     * Subject(Cursor) matches columns by name, so the order here does not matter to it.
     */
    public static final String[] SUBJECT_QUERY_COLUMNS = {_ID, "school", "sno", "code", "name", "nature", "credit",
            "teacherName", "location", "weekday", "weekFrom", "weekTo", "sectionFrom", "sectionTo", "color", "ahead",
            "oddEvenFlag", "sourceFrom", "extra", "term", "yid", "modified"};

    /**
     * Putting distinct before the first projection item makes the query return distinct
     * combinations of all three columns.
     */
    public static final String[] DISTINCT_NAME_QUERY_COLUMNS = {" distinct name", "teacherName", "location"};

    public static final Comparator<Subject> sSectionFromComparator = new Comparator<Subject>() {
        @Override
        public int compare(Subject lhs, Subject rhs) {
            return Fn.asc(lhs.sectionFrom, rhs.sectionFrom);
        }
    };

    public static final Parcelable.Creator<Subject> CREATOR = new Parcelable.Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel in) {
            return new Subject(in);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };

    /**
     * createEmpty raises this to weekFrom when weekFrom is later, so the range never runs
     * backwards.
     */
    private static final int DEFAULT_WEEK_TO = 16;

    /** 数据库的id, 0 = not stored yet */
    public int _id;
    public String school, sno, code, name, nature, credit, teacherName, location, extra;
    /** 0 = Monday ... 6 = Sunday */
    public int weekday;
    public int weekFrom, weekTo, sectionFrom, sectionTo, ahead;
    /** 0 every week, 1 odd weeks only, 2 even weeks only */
    public int oddEvenFlag;
    /** 0 imported, 1 added, 2 edited */
    public int sourceFrom;
    public int term;
    /** cloud course id (cid), -1 = none */
    public long yid = -1;
    /** epoch seconds */
    public long modified;
    /** a placeholder plan in the editor, not stored */
    public boolean isStubValue;
    /** set by calcNextLessonTime, negative when there is no next lesson */
    public int minutesToNxtLessonFromTodayZeroTime = -1;
    /**
     * 0 means unset, and getColor then derives a colour; any other value is passed through
     * ColorUtils.int2color.
     */
    private int color;

    public Subject() {
    }

    /** Reads the columns the cursor has, by name; absent columns keep their defaults. */
    public Subject(Cursor c) {
        for (int i = 0, n = c.getColumnCount(); i < n; i++) {
            // Names are trimmed before matching, and columns not listed are ignored, so partial
            // projections still build a Subject.
            switch (c.getColumnName(i).trim()) {
                case _ID: _id = c.getInt(i); break;
                case "school": school = c.getString(i); break;
                case "sno": sno = c.getString(i); break;
                case "code": code = c.getString(i); break;
                case "name": name = c.getString(i); break;
                case "nature": nature = c.getString(i); break;
                case "credit": credit = c.getString(i); break;
                case "teacherName": teacherName = c.getString(i); break;
                case "location": location = c.getString(i); break;
                case "weekday": weekday = c.getInt(i); break;
                case "weekFrom": weekFrom = c.getInt(i); break;
                case "weekTo": weekTo = c.getInt(i); break;
                case "sectionFrom": sectionFrom = c.getInt(i); break;
                case "sectionTo": sectionTo = c.getInt(i); break;
                case "color": color = c.getInt(i); break;
                case "ahead": ahead = c.getInt(i); break;
                case "oddEvenFlag": oddEvenFlag = c.getInt(i); break;
                case "sourceFrom": sourceFrom = c.getInt(i); break;
                case "extra": extra = c.getString(i); break;
                case "term": term = c.getInt(i); break;
                case "yid": yid = c.getLong(i); break;
                case "modified": modified = c.getLong(i); break;
            }
        }
    }

    /**
     * Field for field in the order of writeToParcel, including isStubValue and the next-lesson
     * minutes, which never reach the database.
     */
    private Subject(Parcel in) {
        _id = in.readInt();
        school = in.readString();
        sno = in.readString();
        code = in.readString();
        name = in.readString();
        nature = in.readString();
        credit = in.readString();
        teacherName = in.readString();
        location = in.readString();
        extra = in.readString();
        weekday = in.readInt();
        weekFrom = in.readInt();
        weekTo = in.readInt();
        sectionFrom = in.readInt();
        sectionTo = in.readInt();
        ahead = in.readInt();
        oddEvenFlag = in.readInt();
        sourceFrom = in.readInt();
        term = in.readInt();
        yid = in.readLong();
        modified = in.readLong();
        isStubValue = in.readInt() == 1;
        minutesToNxtLessonFromTodayZeroTime = in.readInt();
        color = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(school);
        dest.writeString(sno);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(nature);
        dest.writeString(credit);
        dest.writeString(teacherName);
        dest.writeString(location);
        dest.writeString(extra);
        dest.writeInt(weekday);
        dest.writeInt(weekFrom);
        dest.writeInt(weekTo);
        dest.writeInt(sectionFrom);
        dest.writeInt(sectionTo);
        dest.writeInt(ahead);
        dest.writeInt(oddEvenFlag);
        dest.writeInt(sourceFrom);
        dest.writeInt(term);
        dest.writeLong(yid);
        dest.writeLong(modified);
        dest.writeInt(isStubValue ? 1 : 0);
        dest.writeInt(minutesToNxtLessonFromTodayZeroTime);
        dest.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** _id only when stored (> 0): rows inserted as they are get a fresh id. */
    @Override
    public ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        if (_id > 0) {
            v.put(_ID, _id);
        }
        v.put("school", school);
        v.put("sno", sno);
        v.put("code", code);
        v.put("name", name);
        v.put("nature", nature);
        v.put("credit", credit);
        v.put("teacherName", teacherName);
        v.put("location", location);
        v.put("weekday", weekday);
        v.put("weekFrom", weekFrom);
        v.put("weekTo", weekTo);
        v.put("sectionFrom", sectionFrom);
        v.put("sectionTo", sectionTo);
        v.put("color", color);
        v.put("ahead", ahead);
        v.put("oddEvenFlag", oddEvenFlag);
        v.put("sourceFrom", sourceFrom);
        v.put("extra", extra);
        v.put("term", term);
        v.put("yid", yid);
        v.put("modified", modified);
        return v;
    }

    /** ARGB; a colourless subject gets a fixed colour by its name. */
    public int getColor() {
        if (color != 0) {
            return ColorUtils.int2color(color);
        }
        int[] colors = ColorUtils.RAW_COLORS;
        // The mask clears the sign bit, so a negative hashCode still gives a valid index, and the
        // same name always maps to the same preset; a null name takes the first one.
        return colors[(name == null ? 0 : name.hashCode() & 0x7fffffff) % colors.length];
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean hasCid() {
        // Only a positive yid counts as a cloud id; the default -1 means none.
        return yid > 0;
    }

    public long getCid() {
        return yid;
    }

    public Lesson toLesson() {
        return new Lesson(this);
    }

    public boolean isNew() {
        // isNew and isOld are exact complements for every _id, split between 0 and 1.
        return _id < 1;
    }

    public boolean isOld() {
        return _id > 0;
    }

    @Override
    public Subject clone() {
        try {
            // A shallow copy is fully independent here, since every field is a primitive or an
            // immutable String.
            return (Subject) super.clone();
        } catch (CloneNotSupportedException e) {
            // Subject implements Cloneable, so this branch cannot be reached.
            throw new AssertionError(e);
        }
    }

    /** e.g. "1-16周 周一 3-4节" */
    public String createTimeLabel() {
        return getWeekRangeLabel(weekFrom, weekTo, oddEvenFlag) + " " + getWeekday(weekday) + " "
                + getSectionRangeLabel(sectionFrom, sectionTo);
    }

    /** "08:00-09:40" from the section times, else "3-4节". */
    public String classTimeRange(SparseArrayCompat<SectionTime> sectionTimes) {
        SectionTime from = sectionTimes == null ? null : sectionTimes.get(sectionFrom);
        SectionTime to = sectionTimes == null ? null : sectionTimes.get(sectionTo);
        // If either end section is missing or invalid, the method falls back to the section label,
        // such as "3-4节".
        if (from == null || to == null || from.isInvalid() || to.isInvalid()) {
            return getSectionRangeLabel(sectionFrom, sectionTo);
        }
        return from.getStartTime() + "-" + to.getEndTime();
    }

    public CharSequence locationWithTime(Context context) {
        // The section times come from the login's stored section map, and an empty location goes
        // through Str.emptyToUnknown.
        return Str.emptyToUnknown(location) + "  " + classTimeRange(Login.getLogin(context).getSectionTimeMap());
    }

    /**
     * Sets minutesToNxtLessonFromTodayZeroTime to the minutes from today 00:00 to the next start of
     * this lesson (today's only if it has not started yet), or -1 when there is none.
     */
    public void calcNextLessonTime(int weekOfTerm, int todayWeekday, SparseArrayCompat<SectionTime> sectionTimes) {
        // Reset first, so every early return leaves -1.
        minutesToNxtLessonFromTodayZeroTime = -1;
        SectionTime start = sectionTimes == null ? null : sectionTimes.get(sectionFrom);
        if (weekOfTerm < 1 || start == null || start.isInvalid()) {
            return;
        }
        Context ctx = G.ctxOrNull();
        // Without a context, 1 is used as the first weekday.
        int firstWeekday = ctx == null ? 1 : Login.getLogin(ctx).getFirstWeekday();
        int index = Dates.weekdayToWeekdayIndex(todayWeekday, firstWeekday);
        int passed = Dates.todayPassedMinutes();
        // Day d belongs to term week weekOfTerm + (index + d) / 7, so passing the week's first day
        // moves to the next week. The loop stops once that week exceeds weekTo, which it must
        // reach because the week grows by one every seven days.
        for (int day = 0; ; day++) {
            int week = weekOfTerm + (index + day) / 7;
            if (week > weekTo) {
                return;
            }
            // This needs a matching weekday, a week inside the range, and parity allowed; flag 0
            // passes every week. Today counts only if the start minute has not passed. For
            // example, with weekOfTerm 3, index 5, todayWeekday 5 and a weekday-0 lesson at minute
            // 480, day 2 matches in week 4, giving 2*1440+480 = 3360.
            if ((todayWeekday + day) % 7 == weekday && week >= weekFrom && oddEvenFlag != excludeWeekFlag(week)
                    && (day > 0 || start.getStart() >= passed)) {
                minutesToNxtLessonFromTodayZeroTime = day * 24 * 60 + start.getStart();
                return;
            }
        }
    }

    /** The alarm for the time set by calcNextLessonTime, aheadMinutes before the lesson. */
    public Alarm createAlarm(int aheadMinutes) {
        Alarm alarm = new Alarm();
        // The int minutes times the long MINUTE_IN_MILLIS is computed as a long. If
        // calcNextLessonTime left -1, eventTime lands one minute before today's midnight.
        alarm.eventTime = Dates.zeroTimeOfToday() + minutesToNxtLessonFromTodayZeroTime * DateUtils.MINUTE_IN_MILLIS;
        // A lesson at 08:00 with aheadMinutes 10 rings at 07:50.
        alarm.setTime(alarm.eventTime - aheadMinutes * DateUtils.MINUTE_IN_MILLIS);
        alarm.alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // Type 1 marks a subject alarm, with targetId pointing to this row.
        alarm.targetType = 1;
        alarm.targetId = _id;
        alarm.timeFrom = sectionFrom;
        alarm.timeTo = sectionTo;
        // Strips whole days from the offset: 3360 % 1440 = 480, which shows as "08:00".
        int minuteOfDay = minutesToNxtLessonFromTodayZeroTime % (24 * 60);
        EventInfo event = new EventInfo(name, location, String.format("%02d:%02d", minuteOfDay / 60, minuteOfDay % 60));
        event.textLabel = "课程";
        event.locationLabel = "地点";
        event.timeLabel = "上课时间";
        JSONArray array = new JSONArray();
        array.add(event.toJson());
        // fastjson serialises the single event into the label as a JSON array.
        alarm.label = array.toJSONString();
        return alarm;
    }

    /** The oddEvenFlag that week does not have: 2 (even only) for an odd week, 1 (odd only) for an even one. */
    public static int excludeWeekFlag(int week) {
        // Week 3 gives 2 and week 4 gives 1, so a plan whose flag equals the result is skipped in
        // that week.
        return week % 2 == 1 ? 2 : 1;
    }

    public static String getWeekday(int weekday) {
        return DayOfWeek.getWeekdayShortLabel(weekday);
    }

    public static String getWeekRangeLabel(int weekFrom, int weekTo, int oddEvenFlag) {
        // For example, (1, 16, 1) gives "1-16周 单周", and flag 0 adds no suffix.
        return weekFrom + "-" + weekTo + "周" + (oddEvenFlag == 1 ? " 单周" : oddEvenFlag == 2 ? " 双周" : "");
    }

    public static String getSectionRangeLabel(int sectionFrom, int sectionTo) {
        // A single section gives "5节", and a range gives "3-4节".
        return (sectionFrom == sectionTo ? String.valueOf(sectionFrom) : sectionFrom + "-" + sectionTo) + "节";
    }

    /** The first preset colour no subject uses yet, else a random preset one. */
    public static int allocColor(Context context) {
        List<Integer> usedColors = Subjects.getUsedColors(context);
        for (int color : ColorUtils.RAW_COLORS) {
            // Presets are tried in ColorUtils.RAW_COLORS order, and the boxed contains compares by
            // value.
            if (!usedColors.contains(color)) {
                return color;
            }
        }
        return ColorUtils.newColor();
    }

    public static Subject createEmpty() {
        // Defaults to today's weekday, starting in week 1, over sections 1-2.
        return createEmpty(Dates.todayOfWeek(), 1, new IntRange(1, 2));
    }

    public static Subject createEmpty(int weekday, int weekFrom, IntRange sections) {
        Subject subject = new Subject();
        // Marks it as an unsaved stub; the flag travels only through Parcels, not ContentValues.
        subject.isStubValue = true;
        subject.weekday = weekday;
        subject.weekFrom = weekFrom;
        subject.weekTo = Math.max(weekFrom, DEFAULT_WEEK_TO);
        subject.sectionFrom = sections.from;
        subject.sectionTo = sections.to;
        return subject;
    }

    /** A one-week subject for the debug menu. */
    public static Subject createTestData(int week, int weekday) {
        int n = new Random().nextInt(5);
        Subject subject = new Subject();
        subject.name = "测试课程" + (n + 1);
        subject.teacherName = "测试老师";
        subject.location = "测试教室" + (n + 1);
        subject.weekday = weekday;
        subject.weekFrom = week;
        subject.weekTo = week;
        // n in 0..4 picks one of five two-section slots: n = 2 gives sections 5-6 and the name
        // suffix 3.
        subject.sectionFrom = n * 2 + 1;
        subject.sectionTo = n * 2 + 2;
        subject.sourceFrom = 1;
        // Stored in epoch seconds, matching the modified field.
        subject.modified = System.currentTimeMillis() / 1000;
        subject.color = ColorUtils.newColor();
        return subject;
    }

    @Override
    public String toString() {
        return "Subject [_id=" + _id + ", name=" + name + ", " + createTimeLabel() + ", oddEvenFlag=" + oddEvenFlag
                + ", location=" + location + "]";
    }
}
