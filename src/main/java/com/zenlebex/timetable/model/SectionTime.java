/*
 * Describes one class period by section number and start/end times, kept both as "HH:mm" strings
 * and as minutes since midnight. The string setters parse through Dates.classTimeOf and the minute
 * setters format back; each also sets a validity flag, which isValid combines with end > start.
 * createTimeTable, toJson and createJSONArray convert to and from JSON using the keys section,
 * start and end.
 */
package com.zenlebex.timetable.model;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.util.Str;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 第n节 - 每节课的上下课时间
 */
public class SectionTime implements Serializable, Comparable<SectionTime> {

    /**
     * 第n节
     */
    public int section;
    /**
     * Text form of the times; equals, hashCode and toJson use these strings, not the minute
     * fields.
     */
    private String startTime;
    private String endTime;

    /**
     * Minutes since midnight, e.g. 08:55 is 535; meaningful only when the matching valid flag is
     * true.
     */
    private int start = 0;
    private int end = 0;

    /**
     * Both stay false until a setter succeeds, so a default-constructed instance is invalid.
     */
    private boolean endTimeValid = false;
    private boolean startTimeValid = false;

    public SectionTime() {
    }

    public SectionTime(int section, String startTime, String endTime) {
        this.section = section;
        this.setStartTime(startTime);
        this.setEndTime(endTime);
    }

    public SectionTime(JSONObject json) {
        section = json.getIntValue("section");

        setStartTime(json.getString("start"));
        setEndTime(json.getString("end"));
    }

    public static SectionTime createEmpty() {
        SectionTime sectionTime = new SectionTime();
        sectionTime.section = 0;
        return sectionTime;
    }

    public static JSONArray createJSONArray(List<SectionTime> sectionTimes) {
        JSONArray array = new JSONArray();
        if (sectionTimes != null && !sectionTimes.isEmpty()) {
            for (SectionTime sectionTime : sectionTimes) {
                array.add(sectionTime.toJson());
            }
        }

        return array;
    }

    @NonNull
    public static List<SectionTime> createTimeTable(JSONArray array) {
        List<SectionTime> sectionTimes;
        // Null or empty input yields the immutable empty list, so callers must not add to it.
        if (array == null || array.isEmpty()) {
            sectionTimes = Collections.emptyList();
        } else {
            int length = array.size();
            sectionTimes = new ArrayList<>(length + 2);
            for (int i = 0; i < length; i++) {
                SectionTime sectionTime = new SectionTime(array.getJSONObject(i));
                // Parsing stops at the first invalid entry and returns only the entries before it,
                // so one bad entry also drops every later one.
                if (sectionTime.isInvalid()) {
                    return sectionTimes;
                }

                sectionTimes.add(sectionTime);
            }
        }
        return sectionTimes;
    }

    /**
     * 生成24小时时钟小时时间数组，数组长度 24
     */
    public static String[] getDisplayedHours() {
        String[] displayedHours = new String[24];
        for (int i = 0; i <= 23; i++) {
            displayedHours[i] = String.format("%02d", i);
        }
        return displayedHours;
    }

    /**
     * 生成分钟数组，数组长度 12，递增为 5 分钟
     */
    public static String[] getDisplayedMinutes() {
        String[] displayedMinutes = new String[12];
        // Index i from 0 to 11 maps to minute i * 5, so index 11 holds "55" and the array fills
        // exactly.
        for (int i = getMinMinute(); i <= getMaxMinute(); i++) {
            displayedMinutes[i] = String.format("%02d", i * 5);
        }
        return displayedMinutes;
    }

    public static int getMaxMinute() {
        return 11;
    }

    public static int getMinMinute() {
        return 0;
    }

    @Override
    public int compareTo(SectionTime another) {
        // Orders by ascending section number; TimeTable.setSectionTimes sorts with this.
        return section - another.section;
    }

    /**
     * Proposes the following period with a 10-minute break and a 45-minute length: after an end of
     * 525 (08:45), the stub starts at 535 (08:55) and ends at 580 (09:40).
     */
    public SectionTime createNextSectionTimeStub() {

        SectionTime sectionTime = new SectionTime();
        sectionTime.section = section + 1;

        int start = end + 10;
        sectionTime.setStart(start);
        sectionTime.setEnd(start + 45);
        return sectionTime;
    }

    /**
     * Converts end minutes to milliseconds since midnight, e.g. 580 becomes 34,800,000.
     */
    public int endMillis() {
        return 60 * 1000 * end;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SectionTime)) return false;

        SectionTime that = (SectionTime) o;

        if (section != that.section) return false;
        if (endTime != null ? !endTime.equals(that.endTime) : that.endTime != null) return false;
        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null)
            return false;

        return true;
    }

    public int getEnd() {
        return end;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * %2d pads single digits with a space, e.g. section 3 gives "第 3 节".
     */
    public String getSectionLabel() {
        return String.format("第%2d 节", section);
    }

    public String getSectionTimeLabel() {
        return startTime + "- " + endTime;
    }

    public int getStart() {
        return start;
    }

    public String getStartTime() {
        return startTime;
    }

    public boolean hasEndTime() {
        return Str.isNotEmpty(endTime);
    }

    @Override
    public int hashCode() {
        int result = section;
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        return result;
    }

    public boolean isEmpty() {
        return Str.isEmpty(startTime);
    }

    public boolean isEven() {
        return section % 2 == 0;
    }

    public boolean isInvalid() {
        return !isValid();
    }

    public boolean isValid() {
        // Requires both times to be parsed or set and a strictly later end, so a zero-length
        // period is invalid.
        return startTimeValid && endTimeValid && end > start;
    }

    public void setEnd(int end) {
        this.end = end;

        // Splits minutes into hour and minute for the string form: 580 gives 9 and 40, so "09:40".
        int hour = end / 60;
        int minute = end % 60;
        endTime = String.format("%02d:%02d", hour, minute);
        endTimeValid = true;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        // An empty or null string updates only the text; end and endTimeValid keep their previous
        // values.
        if (hasEndTime()) {
            ClassTime classTime = Dates.classTimeOf(endTime);
            // A null result means the string could not be parsed, which marks the end invalid
            // while end keeps its old minutes.
            if (classTime != null) {
                this.end = classTime.totalMinutes();
                endTimeValid = true;
            } else {
                endTimeValid = false;
            }
        }
    }

    public void setStart(int start) {
        this.start = start;

        int hour = start / 60;
        int minute = start % 60;
        startTime = String.format("%02d:%02d", hour, minute);
        startTimeValid = true;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;

        // Same rules as setEndTime: empty input changes only the text, and an unparsed string
        // clears startTimeValid.
        if (Str.isNotEmpty(startTime)) {
            ClassTime classTime = Dates.classTimeOf(startTime);
            if (classTime != null) {
                this.start = classTime.totalMinutes();
                startTimeValid = true;
            } else {
                startTimeValid = false;
            }

        }
    }

    public int startMillis() {
        return 60 * 1000 * start;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("section", section);
        json.put("start", startTime);
        json.put("end", endTime);
        return json;
    }

    @Override
    public String toString() {
        return "SectionTime [section=" + section + ", start=" + startTime + ", end=" + endTime + "]";
    }
}
