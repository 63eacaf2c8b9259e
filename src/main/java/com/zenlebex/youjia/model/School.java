/*
 * Adds an ordered list of modules to the shared school model. Modules are read from JSON when the
 * school is built, kept sorted, and written back under the "modules" key by toJson. The string
 * constructor expects the school wrapped in a "data" object.
 */
package com.zenlebex.youjia.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.model.BaseSchool;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.youjia.util.VersionUtils;

import java.util.Collections;
import java.util.List;

public class School extends BaseSchool {

	public static final String TAG = "School";

	private List<Module> modules;

	public School() {
		super();
	}

	public School(final JSONObject json) {
		super(json);
		String key;
		// GA builds read the modules from "module" and others from "modules"; toJson always writes
		// "modules", which a GA build reads back from a saved school.
		if (VersionUtils.isGA() && !json.containsKey("modules")) {
			key = "module";
		} else {
			key = "modules";
		}
		if (json.containsKey(key)) {
			modules = Module.createModules(json.getJSONArray(key));
			// Sorting by Module's natural order happens only when there are at least two modules.
			// If the key is missing, modules stays null and getModules returns null.
			if (modules.size() > 1) {
				Collections.sort(modules);
			}
		}
	}

	public School(final String jsonStr) {
		// Parses the whole response and passes its "data" object to the JSON constructor.
		this(JSON.parseObject(jsonStr).getJSONObject("data"));
	}

	public static School createTestSchool() {
		final School s = new School();
		s.key = "csdx";
		s.id = 1988;
		s.curTerm = 2014151;
		s.startDate = Dates.dateOf("2014-09-03");
		s.maxSection = 12;
		s.name = "城市测试大学";
		return s;
	}

	public List<Module> getModules() {
		return modules;
	}

	/**
	 * 设置modules并排序
	 */
	public void setModules(final List<Module> modules) {
		// A null argument is ignored and the earlier list is kept. Otherwise the caller's own list
		// is kept and sorted in place, so the caller sees its new order.
		if (modules != null) {
			this.modules = modules;
			Collections.sort(this.modules);
		}
	}

	@Override
	public JSONObject toJson() {
		final JSONObject json = super.toJson();
		json.put("modules", Module.createJSONArrayFromModules(modules));
		return json;
	}

	@Override
	public String toString() {
		String string = super.toString();
		string += ", modules=" + modules;
		return string;
	}
}
