/*
 * Holds one exam remark as a name key, a display label and a value, and converts it to and from
 * fastjson objects using those same three keys. parseRemarks reads a JSON array string into
 * remarks, createJSONArray and toJson write them back, and the static factories build preset
 * remarks whose value stays null.
 */
package com.zenlebex.timetable.model;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.util.Str;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExamRemark implements Serializable, Comparable<ExamRemark>{
	public static final ExamRemark NULL_INSTANCE = new NullExamRemark();
	public String name;
	public String label;
	public String value;
	
	public ExamRemark(){
		
	}
	
	public ExamRemark(JSONObject jo){
		// A key missing from the object leaves that field null.
		this.name = jo.getString("name");
		this.label = jo.getString("label");
		this.value = jo.getString("value");
	}
	
	public ExamRemark(String name, String label){
		this.name = name;
		this.label = label;
	}
	
	public ExamRemark(String name, String label, String value){
		this.name = name;
		this.label = label;
		this.value = value;
	}

	public static List<ExamRemark> createCETRemarks() {
		// Arrays.asList gives a fixed-size list, so adding or removing entries throws
		// UnsupportedOperationException.
		return Arrays.asList(createTicketNo(), new ExamRemark("name", "姓名"), createDefault());
	}

	public static ExamRemark createDefault() {
		ExamRemark remark = new ExamRemark();
		remark.name = "other";
		remark.label = "其他信息";
		return remark;
	}
	
	public static JSONArray createJSONArray(List<ExamRemark> remarks) {
		JSONArray array = new JSONArray();
		
		// A null or empty list yields an empty array, never null.
		if(remarks != null && remarks.isEmpty() == false)
			for(ExamRemark r : remarks)
				array.add(r.toJson());
		
		return array;
	}
	
	public static ExamRemark createTicketNo() {
		return new ExamRemark("ticketNo", "准考证号");
	}
	
	@NonNull
	public static List<ExamRemark> parseRemarks(String data) {
		// Empty input skips parsing and returns the shared immutable empty list.
		if(Str.isEmpty(data))
			return Collections.emptyList();
		
		List<ExamRemark> remarks = null;
		
		try {
			JSONArray array = JSON.parseArray(data);
			remarks = new ArrayList<>();
			
			for(Object obj : array)
				remarks.add(new ExamRemark((JSONObject) obj));
		} catch (Exception e) {
			e.printStackTrace();
			remarks = Collections.emptyList();
		}
		
		return remarks;
	}

	@Override
	public int compareTo(ExamRemark another) {
		// Case is ignored, so "Other" and "other" compare as equal; a null name on either side
		// throws NullPointerException.
		return this.name.compareToIgnoreCase(another.name);
	}
	
	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		
		jo.put("name", name);
		jo.put("label", label);
		jo.put("value", value);
		
		return jo;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ExamRemark{");
		builder.append("name='").append(name).append('\'');
		builder.append(", label='").append(label).append('\'');
		builder.append(", value='").append(value).append('\'');
		builder.append('}');
		return builder.toString();
	}
}
