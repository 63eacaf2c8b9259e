/*
 * Represents an upcoming exam with a user flag and a priority, loaded from a Cursor and ordered
 * for display. compareTo sorts higher priority first. At equal priority it ranks by start time and
 * treats exams that Dates.isOver reports as past as time -1.
 */
package com.zenlebex.timetable.model;

import android.database.Cursor;

import com.zenlebex.timetable.util.Fn;

import java.io.Serializable;

/**
 * 近期考试
 */
public class TopExam extends BaseExam implements Serializable, Comparable<TopExam> {

    public boolean added;
    public int priority;

    public TopExam() {
    }

    public TopExam(Cursor cursor) {
        // Columns are looked up by name, so the query's column order does not matter, but each
        // named column must exist or getColumnIndex returns -1.
        this._id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.setName(cursor.getString(cursor.getColumnIndex("name")));
        this.setDate(cursor.getString(cursor.getColumnIndex("date")));
        this.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        this.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
        this.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));

        this.priority = cursor.getInt(cursor.getColumnIndex("priority"));
        this.remarks = cursor.getString(cursor.getColumnIndex("extraFields"));
        this.setType(cursor.getInt(cursor.getColumnIndex("type")));
    }

    @Override
    public int compareTo(TopExam another) {

        int result;
        // Higher priority sorts first: a priority of 2 against 1 returns -1.
        if (this.priority < another.priority) {
            result = 1;
        } else if (this.priority > another.priority) {
            result = -1;
        } else {

            boolean thisOver = Dates.isOver(getDate());
            boolean thatOver = Dates.isOver(another.getDate());

            long thisTime;
            long thatTime;

            // Past exams get -1, which puts them below the 1000 threshold tested next.
            if (thisOver) {
                thisTime = -1;
            } else {
                thisTime = Dates.timeOf(getDate(), getStartTime());
            }

            if (thatOver) {
                thatTime = -1;
            } else {
                thatTime = Dates.timeOf(another.getDate(), another.getStartTime());
            }
            // Fn.asc is used only when both exams have times above 1000; if either is past (-1),
            // Fn.desc decides instead.
            if (thisTime > 1000 && thatTime > 1000) {
                result = Fn.asc(thisTime, thatTime);
            } else {
                result = Fn.desc(thisTime, thatTime);
            }

        }
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TopExam [");
        sb.append("name=").append(getName());
        sb.append(", date=").append(getDate());
        sb.append(", startTime=").append(getStartTime());
        sb.append(", endTime=").append(getEndTime());
        sb.append(", location=").append(getLocation());
        sb.append(", extraFields=").append(remarks);
        sb.append(", priority=").append(priority).append("]");
        return sb.toString();
    }

}
