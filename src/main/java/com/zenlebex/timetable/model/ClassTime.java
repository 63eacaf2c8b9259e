/*
 * A class clock time as hour and minute; totalMinutes turns 8:30 into 510.
 */
package com.zenlebex.timetable.model;

/**
 * 上下课时刻(时:分)
 */
public class ClassTime {
    public int hour;
    public int minute;

    public ClassTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int totalMinutes() {
        return hour * 60 + minute;
    }
}
