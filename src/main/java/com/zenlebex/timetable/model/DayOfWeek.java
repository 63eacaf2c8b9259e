/*
 * Chinese weekday labels keyed by a Monday-based index 0-6, the same weekday numbering Dates uses,
 * plus UNK for anything else. of turns an index into a constant, and the label methods add the 周
 * prefix for display.
 */
package com.zenlebex.timetable.model;

public enum DayOfWeek {
    MON(0, "一"), TUE(1, "二"), WED(2, "三"), THU(3, "四"),
    FRI(4, "五"), SAT(5, "六"), SUN(6, "日"),
    UNK(-1, "未知");

    /**
     * 周几[0-6]
     */
    private final int intValue;
    /**
     * 星期几(中文)
     */
    private final String zhName;

    DayOfWeek(int intVal, String name) {
        intValue = intVal;
        zhName = name;
    }

    /**
     * Any value outside 0-6, including -1, returns UNK.
     */
    public static DayOfWeek of(int val) {
        switch (val) {
            case 0:
                return MON;
            case 1:
                return TUE;
            case 2:
                return WED;
            case 3:
                return THU;
            case 4:
                return FRI;
            case 5:
                return SAT;
            case 6:
                return SUN;
            default:
                return UNK;
        }
    }

    public static String[] getDisplayedValues() {
        String[] result = new String[7];
        for (DayOfWeek dayOfWeek : values()) {
            // UNK's -1 is skipped, so the array holds seven labels, from 周一 at index 0 to 周日 at 6.
            if (dayOfWeek.intValue >= 0) result[dayOfWeek.intValue] = "周" + dayOfWeek.getChineseName();
        }
        return result;
    }

    public static String getWeekdayShortLabel(int weekday) {
        return of(weekday).getShortLabel();
    }

    public String getChineseName() {
        return zhName;
    }

    /**
     * 得到周X
     *
     * @return 周X
     */
    public String getShortLabel() {
        return "周" + zhName;
    }

    @Override
    public String toString() {
        // Returns the bare character, unlike getShortLabel which adds 周; UNK gives 未知 here and 周未知
        // there.
        return zhName;
    }
}
