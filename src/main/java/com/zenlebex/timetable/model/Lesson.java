/*
 * Describes one scheduled lesson slot: weekday, week span, section span, odd/even flag and
 * location. A lesson is built from a fastjson object or copied field by field from a Subject, and
 * toJson writes the same seven keys that the JSON constructor reads, so feeding its output back in
 * restores every field.
 */
package com.zenlebex.timetable.model;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Lesson {
	public int oddEvenFlag = 0;
	/**
	 * -1 marks a weekday not yet set; the JSON constructor overwrites it, with 0 if the key is
	 * missing.
	 */
	public int weekday = -1;
	public int weekFrom;
	public int weekTo;
	public int sectionFrom;
	public int sectionTo;
	public String location;

	public Lesson() {

	}

	public Lesson(JSONObject object) {
		// getIntValue reads a missing key as 0, while location stays null when absent.
		weekday = object.getIntValue("weekday");
		weekFrom = object.getIntValue("weekFrom");
		weekTo = object.getIntValue("weekTo");
		sectionFrom = object.getIntValue("sectionFrom");
		sectionTo = object.getIntValue("sectionTo");
		oddEvenFlag = object.getIntValue("oddEvenFlag");
		location = object.getString("location");
	}

	public Lesson(Subject subject) {
		this.weekday = subject.weekday;
		this.weekFrom = subject.weekFrom;
		this.weekTo = subject.weekTo;
		this.sectionFrom = subject.sectionFrom;
		this.sectionTo = subject.sectionTo;
		this.oddEvenFlag = subject.oddEvenFlag;
		this.location = subject.location;
	}
	
	@NonNull
	public static final List<Lesson> createLessons(JSONArray array) {
		List<Lesson> lessons;
		
		if(array == null || array.isEmpty()) {
			lessons = Collections.emptyList();
		} else {
			final int count = array.size();
			lessons = new ArrayList<>(count + 2);
			
			for(int i = 0; i < count; i++) {
				lessons.add(new Lesson(array.getJSONObject(i)));
			}
		}
		
		return lessons;
	}
	
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		object.put("weekday", weekday);
		object.put("weekFrom", weekFrom);
		object.put("weekTo", weekTo);
		object.put("sectionFrom", sectionFrom);
		object.put("sectionTo", sectionTo);
		object.put("oddEvenFlag", oddEvenFlag);
		object.put("location", location);
		return object;
	}

	@Override
	public String toString() {
		return "Lesson [weekFrom=" + weekFrom + ", weekTo=" + weekTo + ", oddEvenFlag=" + oddEvenFlag + ", weekday=" + weekday +
				", sectionFrom=" + sectionFrom + ", sectionTo=" + sectionTo + ", location=" + location + "]";
	}
}
