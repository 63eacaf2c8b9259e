/*
 * Models one day's schedule of class periods for a campus and season, built from JSON, from a
 * parsed section list, or as the NullTimeTable placeholder. The section list is assigned only
 * through setSectionTimes, which sorts it by section, so stored sections are in ascending order.
 * toJson writes the same keys the JSON constructor reads, letting tables round-trip, though id and
 * content are left out.
 */
package com.zenlebex.timetable.model;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.util.Str;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <ol>
 * <th>作息时间表 timetable</th>
 * <li>用来描述一天的课程单元</li>
 * </ol>
 * <p>
 * <pre>
 * {
 * "campusName":"北校区",
 * "season":"冬/夏",
 * "dateFrom":"1030-1201",
 * "dateTo":"1101-1231",
 * "timeTable":[
 * {
 * "section":"1",
 * "start":"08:00",
 * "end":"08:45"
 * },
 * {
 * "section":"2",
 * "start":"08:55",
 * "end":"09:40"
 * }
 * ]
 * }
 * </pre>
 */
public class TimeTable implements Serializable {
    /**
     * Neither id nor content is read from JSON, written to it or compared by equals; only toString
     * shows them.
     */
    public String id;
    public String content;

    /**
     * 校区名
     */
    public String campusName;
    /**
     * 适用季节：冬或者夏
     */
    public String season;
    /**
     * MMdd-MMdd
     */
    public String dateFrom;
    /**
     * MMdd-MMdd
     */
    public String dateTo;

    /**
     * 是用户手动添加的，还是通过分析得来
     */
    public boolean isUserAdded;

    /**
     * May be null or empty, and isNull treats both as having no timetable.
     */
    private List<SectionTime> sectionTimes;

    public TimeTable() {
    }

    public TimeTable(JSONObject json) {
        campusName = json.getString("campusName");

        season = json.getString("season");
        dateFrom = json.getString("dateFrom");
        dateTo = json.getString("dateTo");
        isUserAdded = json.getBooleanValue("isUserAdded");

        // A missing or empty timeTable array gives an empty list, and SectionTime.createTimeTable
        // drops every entry from the first invalid one on.
        setSectionTimes(SectionTime.createTimeTable(json.getJSONArray("timeTable")));
    }

    public static TimeTable createDefaultTimeTable(List<SectionTime> timetable) {
        TimeTable table;
        // An empty list yields a NullTimeTable, so callers can test isNull instead of checking for
        // null.
        if (timetable == null || timetable.isEmpty()) {
            table = createNull();
        } else {
            table = new TimeTable();
            table.setSectionTimes(timetable);
            table.campusName = "默认作息时间表";
            table.isUserAdded = false;
        }

        return table;
    }

    public static TimeTable createNull() {
        return new NullTimeTable();
    }

    /**
     * Unlike createDefaultTimeTable, an empty or null list still yields a plain TimeTable, which
     * then reports isNull as true.
     */
    public static TimeTable createTimeTable(String campusName, String season, List<SectionTime> sections) {
        TimeTable table = new TimeTable();
        table.setSectionTimes(sections);
        table.campusName = campusName;
        table.season = season;
        table.isUserAdded = true;
        return table;
    }

    @NonNull
    public final static List<TimeTable> createTimeTables(JSONArray array) {
        List<TimeTable> timeTables;
        if (array == null || array.isEmpty()) {
            timeTables = Collections.emptyList();
        } else {
            timeTables = new ArrayList<>();
            for (Iterator<Object> iterator = array.iterator(); iterator.hasNext(); ) {

                // Each element must be a JSON object; any other element type makes this cast throw
                // ClassCastException.
                JSONObject json = (JSONObject) iterator.next();
                timeTables.add(new TimeTable(json));
            }
        }
        return timeTables;
    }

    /**
     * For a school key "abc" the name is "youjia-abc-timetables.json".
     */
    public final static String getFileName(String schoolKey) {
        return String.format("youjia-%s-timetables.json", schoolKey);
    }

    /**
     * Compares campus, season, date range and the section list; id, content and isUserAdded are
     * ignored, and hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeTable)) return false;

        TimeTable timeTable = (TimeTable) o;

        if (campusName != null ? !campusName.equals(timeTable.campusName) : timeTable.campusName != null)
            return false;
        if (dateFrom != null ? !dateFrom.equals(timeTable.dateFrom) : timeTable.dateFrom != null)
            return false;
        if (dateTo != null ? !dateTo.equals(timeTable.dateTo) : timeTable.dateTo != null)
            return false;
        if (season != null ? !season.equals(timeTable.season) : timeTable.season != null)
            return false;
        if (sectionTimes != null ? !sectionTimes.equals(timeTable.sectionTimes) : timeTable.sectionTimes != null)
            return false;

        return true;
    }

    @NonNull
    public List<SectionTime> getSectionTimes() {
        // Never returns null; a null list comes back as an immutable empty list.
        return sectionTimes == null ? Collections.<SectionTime>emptyList() : sectionTimes;
    }

    @Override
    public int hashCode() {
        int result = campusName != null ? campusName.hashCode() : 0;
        result = 31 * result + (season != null ? season.hashCode() : 0);
        result = 31 * result + (dateFrom != null ? dateFrom.hashCode() : 0);
        result = 31 * result + (dateTo != null ? dateTo.hashCode() : 0);
        result = 31 * result + (sectionTimes != null ? sectionTimes.hashCode() : 0);
        return result;
    }

    /**
     * 作息时间不为空才是正常的
     */
    public boolean isNotNull() {
        return !isNull();
    }

    public boolean isNull() {
        return sectionTimes == null || sectionTimes.isEmpty();
    }

    public String label() {
        StringBuilder sb = new StringBuilder();
        // Falls back to a fixed name when campusName is null or empty; season is appended in
        // parentheses only when present, e.g. "北校区(冬)".
        if (Str.isEmpty(campusName)) {
            sb.append("未命名作息时间表");
        } else {
            sb.append(campusName);
        }
        if (Str.isNotEmpty(season)) {
            sb.append("(").append(season).append(")");
        }
        return sb.toString();
    }

    /**
     * Counts entries rather than reading the highest section number, so it matches the last
     * section only when sections run from 1 to n without gaps.
     */
    public int maxSection() {
        return getSectionTimes().size();
    }

    public void setSectionTimes(List<SectionTime> sectionTimes) {
        // Sorts the caller's list in place, so the caller sees the new order too; null and empty
        // lists are stored as given.
        if (sectionTimes != null && !sectionTimes.isEmpty()) {
            Collections.sort(sectionTimes);
        }
        this.sectionTimes = sectionTimes;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("campusName", campusName);
        json.put("season", season);
        json.put("dateFrom", dateFrom);
        json.put("dateTo", dateTo);
        json.put("isUserAdded", isUserAdded);

        // A null list is written as an empty array, so the timeTable key is always present.
        Object timeTable = sectionTimes != null ? SectionTime.createJSONArray(sectionTimes) : Collections.emptyList();
        json.put("timeTable", timeTable);
        return json;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TimeTable{");
        sb.append("id='").append(id).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", campusName='").append(campusName).append('\'');
        sb.append(", season='").append(season).append('\'');
        sb.append(", dateFrom='").append(dateFrom).append('\'');
        sb.append(", dateTo='").append(dateTo).append('\'');
        sb.append(", sectionTimes=").append(sectionTimes);
        sb.append('}');
        return sb.toString();
    }

}
