/*
 * Holds one campus's timetable: its name, date range, season, flags for whether it came from the
 * network and whether it is the default, and a list of section start and end times. toString
 * writes these by hand as JSON text, using the key names in ScheduleJSONKey.
 */
package com.zenlebex.youjia.model;

import com.zenlebex.timetable.model.SectionTime;
import com.zenlebex.timetable.util.Str;

import java.util.List;

public class ScheduleTable {
	public String campusName;
	public String dateFrom;
	public String dateTo;
	public String season;
	public List<SectionTime> timeTable;
	/** 标记是否通过网络获取的 */
	public boolean isGetFromNet = false;
	/** 是否使用默认的方案 */
	public boolean isDefault = false;

	/**
	 * 若默认校区名为空，系统取 默认作息时间+序号命名校区
	 */
	public String getDefaultCampusName(int index) {
		// campusName must not be null because trim is called on it. A blank or whitespace-only
		// name counts as empty, and then the fixed prefix is followed by the index, so index 2
		// gives the prefix with "2" appended.
		if (Str.isEmpty(campusName.trim())) {
			return "默认作息时间" + index;
		} else {
			return campusName;
		}

	}

	@Override
	public String toString() {
		// {"campusName":"xx","dateFrom":"2014-09-21",
		// "dateTo":"2015-01-17",
		// "season":"秋","isGetFromNet":false,"isDefault":false,
		// "timeTable":
		// [{"endTime":"08:50",
		// "section":1,
		// "startTime":"08:00"}]
		StringBuilder stringBuilder = new StringBuilder();
		// String fields are written inside quotes, while the two boolean flags are written bare as
		// true or false.
		stringBuilder.append("{\""
				+ ScheduleTable.ScheduleJSONKey.CAMPUSNAME + "\":\""
				+ this.campusName + "\"" + ",\""
				+ ScheduleTable.ScheduleJSONKey.DATEFROM + "\":\""
				+ this.dateFrom + "\"" + ",\""
				+ ScheduleTable.ScheduleJSONKey.DATETO + "\":\"" + this.dateTo
				+ "\"" + ",\"" + ScheduleTable.ScheduleJSONKey.SEASON + "\":"
				+ "\"" + this.season + "\"" + ",\""
				+ ScheduleTable.ScheduleJSONKey.ISGETFROMNET + "\":"
				+ this.isGetFromNet + "" + ",\""
				+ ScheduleTable.ScheduleJSONKey.ISDEFAULT + "\":"
				+ this.isDefault + "" + ",\""
				+ ScheduleTable.ScheduleJSONKey.TIMETABLE + "\":[");
		if (this.timeTable != null && this.timeTable.size() != 0) {
			for (SectionTime st : this.timeTable) {
				// Every section is written with a comma after it, and the comma is taken out after
				// the loop.
				stringBuilder.append("{\""
						+ ScheduleTable.ScheduleJSONKey.ENDTIME + "\":\""
						+ st.getEndTime() + "\"," + "\""
						+ ScheduleTable.ScheduleJSONKey.SECTION + "\":"
						+ st.section + "," + "\""
						+ ScheduleTable.ScheduleJSONKey.STARTTIME + "\":\""
						+ st.getStartTime() + "\"},");
			}
			// Replaces the final comma left by the loop with the closing bracket, so two sections
			// end "...},{...}]".
			stringBuilder.replace(stringBuilder.length() - 1,
					stringBuilder.length(), "]");
		} else {
			// A null or empty list is written as an empty array, "[]".
			stringBuilder.append("]");
		}

		stringBuilder.append("}");
		return stringBuilder.toString();
	}

	public static class ScheduleJSONKey {
		public static final String CAMPUSNAME = "campusName";
		public static final String DATEFROM = "dateFrom";
		public static final String DATETO = "dateTo";
		public static final String SEASON = "season";
		public static final String ISGETFROMNET = "isGetFromNet";
		public static final String ISDEFAULT = "isDefault";
		public static final String TIMETABLE = "timeTable";
		public static final String TIMETABLES = "timeTables";
		public static final String ENDTIME = "endTime";
		public static final String SECTION = "section";
		public static final String STARTTIME = "startTime";
		public static final String STATUS = "ok";
	}
}
