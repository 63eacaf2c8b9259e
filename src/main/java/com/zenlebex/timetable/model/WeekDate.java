package com.zenlebex.timetable.model;

public class WeekDate {

    /**
     * 当前第几周
     */
    public int currentWeek;
    /**
     * 第一个周一所在月份
     */
    public int monthOfMonday;
    /**
     * 周几
     */
    public int weekday;
    /**
     * 月份 month of this date
     */
    public int month;
    /**
     * 天 day of this date
     */
    public int day;

    public WeekDate() {
    }

    public WeekDate(int currentWeek, int monthOfMonday, int weekday, int month, int day) {
        this.currentWeek = currentWeek;
        this.monthOfMonday = monthOfMonday;
        this.weekday = weekday;
        this.month = month;
        this.day = day;
    }

    /**
     * Shows the month name instead of the day number on the 1st of a month other than the first
     * Monday's month, e.g. "11月" when a week crosses from October into November, or "1月" into
     * January.
     */
    public String getLabel() {
        return (month != monthOfMonday && day == 1) ? String.format("%2d月", month) : String.format("%2d", day);
    }
}
