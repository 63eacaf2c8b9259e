/*
 * Holds one scheduled reminder and converts it between a cursor row, ContentValues for the alarms
 * provider, and a Parcel. Two pairs of orders must stay in step: ALARM_QUERY_COLUMNS with the
 * positional reads in Alarm(Cursor), and writeToParcel with Alarm(Parcel). createContentValues
 * works by column name and leaves out _id. time is when to ring and eventTime is when the event
 * happens; Subject.createAlarm sets them aheadMinutes apart.
 */
package com.zenlebex.timetable.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.zenlebex.timetable.provider.AlarmProvider;

/**
 * 闹钟: one row of the alarms table.
 */
public class Alarm implements Parcelable {

    public static final class Columns implements BaseColumns {
        /**
         * Built from the provider authority plus "/alarms"; queries and inserts for this model go
         * to this URI.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AlarmProvider.AUTHORITIES + "/alarms");
        /** Alarm(Cursor) reads the columns in this order. */
        public static final String[] ALARM_QUERY_COLUMNS = {_ID, "time", "eventTime", "vibrate", "label", "alert",
                "targetId", "targetType", "timeFrom", "timeTo"};
    }

    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    /** -1: never stored */
    public int _id = -1;
    /** 提醒时间(ms) */
    private long time;
    /** 事件(上课/考试)时间(ms) */
    public long eventTime;
    public boolean vibrate;
    public String label;
    public Uri alert;
    public int targetId;
    /** 1 subject, 2 exam, 8 tomorrow's subjects */
    public int targetType;
    /** sections */
    public int timeFrom;
    public int timeTo;

    public Alarm() {
    }

    public Alarm(Cursor c) {
        // The reads are positional, so the cursor must be queried with ALARM_QUERY_COLUMNS, or
        // every field lands in the wrong place.
        _id = c.getInt(0);
        time = c.getLong(1);
        eventTime = c.getLong(2);
        // Stored as 1 or 0 by createContentValues, and any value other than 1 reads as false.
        vibrate = c.getInt(3) == 1;
        label = c.getString(4);
        String uri = c.getString(5);
        // A null alert column stays a null Uri instead of being parsed.
        alert = uri == null ? null : Uri.parse(uri);
        targetId = c.getInt(6);
        targetType = c.getInt(7);
        timeFrom = c.getInt(8);
        timeTo = c.getInt(9);
    }

    private Alarm(Parcel in) {
        _id = in.readInt();
        time = in.readLong();
        eventTime = in.readLong();
        vibrate = in.readInt() == 1;
        label = in.readString();
        // Uri is a framework class, so the default loader chosen by null can find its creator.
        alert = in.readParcelable(null);
        targetId = in.readInt();
        targetType = in.readInt();
        timeFrom = in.readInt();
        timeTo = in.readInt();
    }

    /** Without _id: the provider assigns it. */
    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("eventTime", eventTime);
        values.put("vibrate", vibrate ? 1 : 0);
        values.put("label", label);
        // The Uri is stored as its string form and parsed back in Alarm(Cursor).
        values.put("alert", alert == null ? null : alert.toString());
        values.put("targetId", targetId);
        values.put("targetType", targetType);
        values.put("timeFrom", timeFrom);
        values.put("timeTo", timeTo);
        return values;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeLong(time);
        dest.writeLong(eventTime);
        dest.writeInt(vibrate ? 1 : 0);
        dest.writeString(label);
        // A null alert is written as a null marker, which readParcelable turns back into null.
        dest.writeParcelable(alert, flags);
        dest.writeInt(targetId);
        dest.writeInt(targetType);
        dest.writeInt(timeFrom);
        dest.writeInt(timeTo);
    }

    @Override
    public String toString() {
        // The time is formatted through Dates.formatAlarmTime instead of showing raw milliseconds.
        return "Alarm [_id=" + _id + ", time=" + Dates.formatAlarmTime(time) + ", targetType=" + targetType
                + ", targetId=" + targetId + ", sections=" + timeFrom + "-" + timeTo + ", label=" + label + "]";
    }
}
