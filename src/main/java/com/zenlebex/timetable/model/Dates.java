/*
 * Static helpers that convert between date strings, Date, Calendar and android.text.format.Time
 * values, and do the week arithmetic of a term timetable. createStartDayByWeek, dateByWeekWeekday
 * and weekDates first rebuild the term's first week from the current week number through
 * createStartDayTimeByCurrentWeek, then step forward in whole multiples of
 * DateUtils.DAY_IN_MILLIS. Weekdays are carried as 0-6 from Monday to Sunday. A weekStartAt or
 * weekStartsAt of 7 makes weeks begin on Sunday, and any other value makes them begin on Monday.
 * The parsing helpers fail in different ways: some return null, one falls back to now, and some
 * return fixed small numbers.
 */
package com.zenlebex.timetable.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.alibaba.fastjson.util.TypeUtils;
import com.zenlebex.youjia.model.Login;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对日期和时间操作的工具类
 */
public class Dates {

    /**
     * Shared by dateOf, formatDate and timeOf.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Matches an hour and a minute of one or two digits each, such as 8:05 or 14:30; classTimeOf
     * uses find, so the pair may sit anywhere inside a longer string.
     */
    public static final Pattern sPatternClassTime = Pattern.compile("(\\d{1,2}):(\\d{1,2})");


    /**
     * Non-leap month lengths indexed by month minus one; daysOfMonth swaps the February entry of
     * 28 for 29 in leap years.
     */
    private static final int[] DAYS_PER_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * 将Time.weekDay(周日为0)转换为周的天数(0-6)
     *
     * @param weekday 一周的第几天
     * @return 符合中国人习惯的从0开始的周一到周日
     */
    private static int adjustWeekday(int weekday) {
        // Time.weekDay counts Sunday as 0, so Sunday becomes 6 and Monday (1) becomes 0.
        return weekday == Time.SUNDAY ? 6 : weekday - 1;
    }

    /**
     * Returns null for null input or when no h:mm pair is found; for "08:30-10:00" the first match
     * gives hour 8, minute 30. The values are not range-checked, so "25:99" yields hour 25.
     */
    @Nullable
    public static ClassTime classTimeOf(String time) {
        ClassTime classTime = null;
        if (time != null) {
            Matcher m = sPatternClassTime.matcher(time);
            if (m.find()) {
                int hour = Integer.valueOf(m.group(1));
                int minute = Integer.valueOf(m.group(2));
                classTime = new ClassTime(hour, minute);
            }
        }
        return classTime;
    }

    /**
     * Takes the year from the current time and formats month and day as given, zero-padded to two
     * digits, so (3, 7) gives the current year followed by -03-07; month is used as 1-12 with no
     * conversion.
     */
    public static String createStartDay(int month, int day) {
        Time time = new Time();
        time.set(millis());
        return String.format("%d-%02d-%02d", time.year, month, day);
    }

    /**
     * Time.month counts from 0, hence the plus one, giving a yyyy-MM-dd string for the first day
     * of week 1.
     */
    public static String createStartDayByWeek(int currentWeek, int weekStartAt) {
        long startAtMillis = createStartDayTimeByCurrentWeek(currentWeek,
                weekStartAt);
        Time time = new Time();
        time.set(startAtMillis);
        return String.format("%d-%02d-%02d", time.year, time.month + 1,
                time.monthDay);
    }

    /**
     * 创建开始学期的时间
     *
     * @param currentWeek 目前是当前学期的第几周
     * @param weekStartAt 一周从哪天开始
     * @return 开始学期的时间
     */
    private static long createStartDayTimeByCurrentWeek(int currentWeek,
                                                        int weekStartAt) {
        // Steps back whole weeks from now and keeps the current time of day: with currentWeek 3 it
        // goes back 14 days.
        long startAtMillis = millis() - 7 * DateUtils.DAY_IN_MILLIS
                * (currentWeek - 1);
        Time time = new Time();
        time.set(startAtMillis);
        int weekday = time.weekDay;
        int offset;
        // For Sunday-start weeks weekDay itself is the number of days back to Sunday; for
        // Monday-start weeks Sunday goes back 6 days and other days weekDay minus 1, so a
        // Wednesday (3) goes back 2 days.
        if (weekStartAt == 7) {
            offset = weekday;
        } else {
            if (weekday == Time.SUNDAY) {
                offset = 6;
            } else {
                offset = weekday - 1;
            }
        }
        startAtMillis -= DateUtils.DAY_IN_MILLIS * offset;
        return startAtMillis;
    }

    /**
     * 返回参数date之后(不包括当天)，n天之后的时间
     *
     * @param date 一个时间
     * @param n    n天后
     * @return n天后的时间
     */
    public static Date dateAfterDays(final Date date, final int n) {
        // Adds exactly n times 24 hours to the instant, so the time of day is kept and a negative
        // n moves backwards.
        final Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTimeInMillis(date.getTime() + n * DateUtils.DAY_IN_MILLIS);
        return cal.getTime();
    }

    /**
     * @param currentWeek，目前是当前学期的第几周
     * @param weekIndex
     * @param weekdayIndex
     * @param weekStartAt
     * @return
     */
    public static Time dateByWeekWeekday(int currentWeek, final int weekIndex,
                                         final int weekdayIndex, final int weekStartAt) {
        long startAtMillis = createStartDayTimeByCurrentWeek(currentWeek,
                weekStartAt);
        // weekIndex 1 is the first week of the term; each later week adds 7 days.
        long millis = startAtMillis
                + ((weekIndex - 1) * 7 * DateUtils.DAY_IN_MILLIS);
        int index;
        // weekdayIndex is Monday-based (0 Monday, 6 Sunday); in a Sunday-start week Sunday lies 0
        // days after the start and Monday 1 day, so 6 maps to 0 and the others shift up by one.
        if (weekStartAt == 7) {
            index = weekdayIndex == 6 ? 0 : weekdayIndex + 1;
        } else {
            index = weekdayIndex;
        }
        millis += (index * DateUtils.DAY_IN_MILLIS);
        Time time = new Time();
        time.set(millis);
        return time;
    }

    public static Date dateOf(String date) {
        Date dateVal = null;
        if (date != null) {
            String dateStr = date.trim();
            // Only a trimmed string of exactly 10 characters is parsed; any other length, or a
            // parse failure, returns null.
            if (dateStr.length() == 10) {
                try {
                    dateVal = DATE_FORMAT.parse(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return dateVal;
    }

    /**
     * 将星期的天数Calendar.DAY_OF_WEEK转换为从0开始的一周天数
     *
     * @param dayOfWeek
     * @return [0, 6]表示从周一到周日
     */
    private static int dayOfWeekToWeekday(int dayOfWeek) {
        // Calendar.DAY_OF_WEEK counts Sunday as 1 and Monday as 2, hence the minus 2.
        return dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - 2;
    }

    /**
     * Integer division truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
     */
    public static int daysBetween(long start, long end) {
        return (int) ((end - start) / DateUtils.DAY_IN_MILLIS);
    }

    public static int daysBetween(Date start, Date end) {
        return (int) ((end.getTime() - start.getTime()) / DateUtils.DAY_IN_MILLIS);
    }

    public static int daysOfMonth(int year, int month) {
        // month must be 1-12; any other value throws ArrayIndexOutOfBoundsException.
        final int days = DAYS_PER_MONTH[month - 1];
        if (days != 28) {
            return days;
        }
        // Gregorian leap rule: 1900 gives 28, while 2000 and 2004 give 29.
        return (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) ? 29 : 28;
    }

    /**
     * Returns 0 when the date falls today and -1 when it lies before now; otherwise it returns
     * whole days ahead plus one, so a target 30 hours away gives 2. Any exception while parsing or
     * comparing leaves Integer.MAX_VALUE.
     */
    public static int daysSinceNow(String date) {
        int result = Integer.MAX_VALUE;
        try {
            Date dateVal = TypeUtils.castToDate(date);
            long now = System.currentTimeMillis();
            if (DateUtils.isToday(dateVal.getTime() + 10)) {
                result = 0;
            } else {
                long target = dateVal.getTime() + 1024L;
                if (target < now) {
                    result = -1;
                } else {
                    result = (int) ((target - now) / DateUtils.DAY_IN_MILLIS) + 1;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 返回date所在周的第一天对应的时间
     *
     * @param date
     * @param weekStartAt 星期一开始[1, 7]：星期一到星期日
     * @return
     */
    private static long firstDateTimeInWeekOfDate(Date date, int weekStartAt) {
        // Keeps the time of day of date and only subtracts whole days.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.clear();
        cal.setTimeInMillis(date.getTime());
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        long millis = date.getTime();
        if (weekStartAt == 7) { // 一周从周日开始
            if (weekday != Calendar.SUNDAY) {
                // Calendar counts Sunday as 1, so a Thursday (5) goes back 4 days to Sunday.
                millis -= ((weekday - 1) * DateUtils.DAY_IN_MILLIS);
            }
        } else {
            // For Monday-start weeks Sunday goes back 6 days and other days go back DAY_OF_WEEK
            // minus 2.
            if (weekday != Calendar.MONDAY) {
                int offset;
                if (weekday == Calendar.SUNDAY) {
                    offset = 6;
                } else {
                    offset = weekday - 2;
                }
                millis -= (offset * DateUtils.DAY_IN_MILLIS);
            }
        }
        return millis;
    }

    /**
     * 将millis格式化为闹钟时间的字符串
     *
     * @param millis 时间长
     * @return 格式化后的字符串
     */
    public static String formatAlarmTime(long millis) {
        Time time = new Time();
        time.set(millis);
        // Month and day are not padded, and the seconds follow the minute after a space with no
        // colon, so 09:05 and 7 seconds reads "09:05 7".
        return String.format("%d-%d-%d %02d:%02d %d", time.year,
                time.month + 1, time.monthDay, time.hour, time.minute,
                time.second);
    }

    /**
     * 将date格式化成yyyy-MM-dd的字符串
     *
     * @param date 可空
     * @return yyyy-MM-dd的字符串
     */
    public static String formatDate(Date date) {
        // Null in gives null out.
        return date == null ? null : DATE_FORMAT.format(date);
    }

    /**
     * 将millis时间长格式化为 “yyyy-MM-dd hh:mm”字符串
     *
     * @param millis 时间长
     * @return “yyyy-MM-dd hh:mm”字符串
     */
    public static String formatDatetime(long millis) {
        Time time = new Time();
        time.set(millis);
        return formatDatetime(time);
    }

    public static String formatDatetime(Time time) {
        return formatDatetime(time, "%Y-%m-%d %H:%M");
    }

    public static String formatDatetime(Time time, String format) {
        // format takes Time's strftime-style codes; a null Time yields an empty string rather than
        // null.
        return time == null ? "" : time.format(format);
    }

    /**
     * 将离现在时刻的duration时长转换为人性化的描述
     *
     * @param duration 到现在的时长
     * @return 人性化后的时间呈现
     */
    public static String friendlyDuration(long duration) {
        // Kept as the result for any duration of a day or more.
        String result = "明天";
        if (duration < DateUtils.MINUTE_IN_MILLIS) {
            // Under a minute it shows whole seconds plus one, so 500 ms gives 1秒 and 59999 ms
            // gives 60秒; negative durations land here too.
            result = duration / DateUtils.SECOND_IN_MILLIS + 1 + "秒";
        } else if (duration < DateUtils.HOUR_IN_MILLIS) {
            long minutes = (duration / DateUtils.MINUTE_IN_MILLIS);
            long seconds = (duration % DateUtils.MINUTE_IN_MILLIS)
                    / DateUtils.SECOND_IN_MILLIS;
            // A leftover of 0 or 1 second drops to the minutes-only form: 61000 ms gives 1分钟 and
            // 90000 ms gives 1分30秒.
            if (seconds > 1) {
                result = minutes + "分" + seconds + "秒";
            } else {
                result = minutes + "分钟";
            }
        } else if (duration < DateUtils.DAY_IN_MILLIS) {
            // Hours are truncated, so 5400000 ms (1.5 h) gives 1小时.
            result = duration / DateUtils.HOUR_IN_MILLIS + "小时";
        }
        return result;
    }

    /**
     * 获得距离考试还有几天
     *
     * @param weeks    考试第几周
     * @param weekdays 考试周几
     * @return 距离考试还有几天
     */
    public static int getDaysFromWeek(Context context, int weeks, int weekdays) {
        LoginBase loginBase = Login.getLogin(context);
        Date date = loginBase.getStartDay();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int firstWeekday = loginBase.getFirstWeekday();// Get which day to be set
        // from Settings
        Log.i("Dates", "开学第一天是星期" + dayOfWeek + "        一周开始："
                + firstWeekday);
        int days;
        // With firstWeekday 1 (Monday-start, weekdays 1-7 from Monday), (8 - dayOfWeek) % 7 counts
        // the days from the start day to the Sunday that ends its week. Then (weeks - 2) * 7 adds
        // the full weeks after that, plus the weekday. A term starting on Tuesday (3) with week 2,
        // weekday 1 gives 5 + 0 + 1 = 6.
        if (firstWeekday == 1) {
            days = (8 - dayOfWeek) % 7 + (weeks - 2) * 7 + weekdays;
        } else {
            // Otherwise weeks start on Sunday: weekday 7 (Sunday) becomes 1 and the rest shift up
            // by one. 7 - dayOfWeek then counts the days to the Saturday that ends the first week.
            // A Sunday start (1) with week 2 and Sunday gives 1 + 6 + 0 = 7.
            if (weekdays != 7) {
                weekdays = weekdays + 1;
            } else {
                weekdays = 1;
            }
            days = weekdays + (7 - dayOfWeek)
                    + (weeks - 2) * 7;
        }
        Date nowDate = new Date();
        // Floored, so 1.5 days since the start gives 1 and half a day before it gives -1.
        int daysFromStart = (int) Math.floor((nowDate.getTime() - date.getTime()) / (double) DateUtils.DAY_IN_MILLIS);
        Log.i("Dates", "开学时间为：" + date.getYear() + "年    " + date.getMonth()
                + "月     " + date.getDay() + "日    " + date.toString()
                + "   开学到现在有：" + daysFromStart + "   开学到考试有：" + days
                + "    相差：" + (days - daysFromStart));
        // Negative means the exam day has passed.
        return days - daysFromStart;
    }

    /**
     * 根据月份猜测年
     *
     * @param month 月份
     * @return
     */
    public static int guessYear(final int month) {
        // month is 1-12 and is compared with Time.month + 1. A month earlier than the current one
        // is taken as next year: in October, 3 gives next year, while 10 or 12 give this year.
        Time time = new Time();
        time.set(System.currentTimeMillis());
        int year = time.year;
        // JAN(0)  OCT(9)
        if (month < time.month + 1) {
            year++;
        }
        return year;
    }

    public static boolean isOver(String date) {
        boolean result = false;
        try {
            Date dateVal = TypeUtils.castToDate(date);
            long target = dateVal.getTime();
            // True only when the date is not today and its instant lies before now; any exception
            // gives false.
            if (!DateUtils.isToday(dateVal.getTime())
                    && target < System.currentTimeMillis()) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean isToday(final int weekday) {
        // Compares against the Monday-based 0-6 value of todayOfWeek.
        return Dates.todayOfWeek() == weekday;
    }

    public static long millis() {
        return System.currentTimeMillis();
    }

    public static Date nextDate(final Date date) {
        final Calendar cal = Calendar.getInstance(Locale.CHINA);
        // Adds exactly 24 hours and keeps the time of day.
        cal.setTimeInMillis(date.getTime() + DateUtils.DAY_IN_MILLIS);
        return cal.getTime();
    }

    /**
     * 从日期字符串解析出date
     *
     * @param time
     * @return
     */
    public static Date parseDate(String time) {
        Date date = null;
        try {
            date = TypeUtils.castToDate(time);
        } catch (Exception e) {
            date = null;
        }
        // Never returns null: when the input cannot be turned into a date, the current time is
        // returned instead.
        return date == null ? new Date(System.currentTimeMillis()) : date;
    }

    public static Date parseDateOrNull(String date) {
        Date dateVal = null;
        // Null or empty input returns null without parsing; a failed parse is logged and also
        // returns null.
        if (!TextUtils.isEmpty(date)) {
            try {
                dateVal = TypeUtils.castToDate(date);
            } catch (Exception e) {
                Log.e("ParseError", "unable to parse " + date + " to date");
                e.printStackTrace();
            }
        }
        return dateVal;
    }

    public static int passedMinutesOfDay(long millis) {
        Time time = new Time();
        time.set(millis);
        // 14:35 gives 14 * 60 + 35 = 875.
        return time.hour * 60 + time.minute;
    }

    public static String shortDateOf(String date) {
        if (TextUtils.isEmpty(date)) {
            return "未知";
        }
        // With three or more '-' parts it keeps the second and third and pads a one-character
        // third part, so "Y-9-5" becomes "9-05"; the month is not padded, and text with fewer
        // parts comes back unchanged.
        String[] dates = date.split("-");
        if (dates.length > 2) {
            String part3 = dates[2];
            if (part3.length() <= 1) {
                part3 = "0" + part3;
            }
            date = dates[1] + "-" + part3;
        }
        return date;
    }

    public static long timeOf(String date, String time) {
        // Returns 100 for an empty date and 10 when neither pattern parses, both at or below one
        // second; Exam.compareTo separates these from real instants with that threshold.
        long timeVal = 100;
        if (TextUtils.isEmpty(date)) {
            return timeVal;
        }
        // Tries date and time together first, then the date alone at midnight, which also covers a
        // null or malformed time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            timeVal = dateFormat.parse(String.format("%s %s", date, time))
                    .getTime();
        } catch (ParseException e) {
            try {
                timeVal = DATE_FORMAT.parse(date)
                        .getTime();
            } catch (ParseException e1) {
                timeVal = 10;
            }
        }
        return timeVal;
    }

    /**
     * 获取今天是周几
     *
     * @return todayOfWeek
     */
    public static int todayOfWeek() {
        Time time = new Time();
        time.setToNow();
        // Monday is 0 and Sunday is 6.
        return Dates.adjustWeekday(time.weekDay);
    }

    /**
     * 当前时间已过去的分钟数
     *
     * @return
     */
    public static int todayPassedMinutes() {
        return passedMinutesOfDay(millis());
    }

    /**
     * 返回当前周这周的天数
     *
     * @param currentWeekIndex 目前是当前学期的第几周
     * @param weekIndex        这一周是当前学期的第几周
     * @param weekStartsAt     一周起始日(1 - 7：周一至周日)
     * @return 这周的天数
     */
    public static List<WeekDate> weekDates(
            int currentWeekIndex, final int weekIndex, final int weekStartsAt) {
        // Starts at the first day of week weekIndex and walks seven days; Calendar.add rolls
        // across month and year ends, while every entry gets the month of the first day as
        // monthOfFirstDay.
        long millis = createStartDayTimeByCurrentWeek(currentWeekIndex, weekStartsAt)
                + ((weekIndex - 1) * 7 * DateUtils.DAY_IN_MILLIS);
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.clear();
        cal.setTimeInMillis(millis);
        List<WeekDate> list = new ArrayList<WeekDate>();
        int monthOfFirstDay = cal.get(Calendar.MONTH) + 1;
        for (int i = 0; i < 7; i++) {
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int weekday = Dates.dayOfWeekToWeekday(cal
                    .get(Calendar.DAY_OF_WEEK));
            WeekDate weekdate = new WeekDate(currentWeekIndex, monthOfFirstDay,
                    weekday, month, day);
            list.add(weekdate);
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        return list;
    }

    /**
     * 转换星期下标，第一天或最后一天
     *
     * @param index
     * @param weekStartsAt
     * @return
     */
    public static int weekdayIndexToWeekday(int index, int weekStartsAt) {
        int result;
        // For Sunday-start weeks, index 0 (Sunday) maps to weekday 6 and the other indexes shift
        // down by one; Monday-start indexes already equal weekdays.
        if (weekStartsAt == 7) {
            if (index == 0) {
                result = 6;
            } else {
                result = index - 1;
            }
        } else {
            result = index;
        }
        return result;
    }

    /**
     * 将星期[0-6]转化为[0-6]的下标值, 由于weekStartsAt的取值[1-7],表示第一天是周几
     *
     * @param weekday      星期[0, 6]
     * @param weekStartsAt 一周开始在周几[1, 7]
     * @return [0, 6]的下标值
     */
    public static int weekdayToWeekdayIndex(int weekday, int weekStartsAt) {
        int result = weekday;
        // Inverse of weekdayIndexToWeekday: in a Sunday-start week weekday 6 becomes index 0 and
        // the others shift up by one.
        if (weekStartsAt == 7) {
            if (weekday == 6) {
                result = 0;
            } else {
                result = weekday + 1;
            }
        }
        return result;
    }

    /**
     * @param startDate
     * @param endDate
     * @param weekStartsAt (1 - 7：周一至周日)
     * @return
     */
    private static int weeksFrom(Date startDate, Date endDate,
                                 int weekStartsAt) {
        long end = endDate.getTime();
        // Counts from the first day of startDate's week, so the first partial week is week 1: an
        // end 10 days after that day gives 1 + 1 = 2, and an end before it gives 0.
        long start = firstDateTimeInWeekOfDate(startDate, weekStartsAt);
        int weeks;
        if (end < start) {
            weeks = 0;
        } else {
            long diff = end - start;
            if (diff < DateUtils.WEEK_IN_MILLIS) {
                weeks = 1;
            } else {
                weeks = 1 + (int) (diff / DateUtils.WEEK_IN_MILLIS);
            }
        }
        return weeks;
    }

    /**
     * @param date
     * @param weekStartsAt (1 - 7：周一至周日)
     * @return
     */
    public static int weeksSince(Date date, int weekStartsAt) {
        return weeksFrom(date, new Date(), weekStartsAt);
    }

    /**
     * zeroTimeOfSomeDay某天的零点时间
     *
     * @param millis
     * @return
     */
    public static long zeroTimeOfSomeDay(long millis) {
        Time time = new Time();
        time.set(millis);
        // Clears hour and minute but sets second to 1, so the result is one second past local
        // midnight of that day.
        time.hour = 0;
        time.minute = 0;
        time.second = 1;
        return time.toMillis(false);
    }

    public static long zeroTimeOfToday() {
        return zeroTimeOfSomeDay(millis());
    }

}
