/*
 * Converts JSONable collections into fastjson arrays or text, and parses text into a JSONObject,
 * returning null on failure.
 */
package com.zenlebex.timetable.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.model.JSONable;

public class Json {
	public static String dumpList(Iterable<? extends JSONable> coll) {
		// A null collection yields null, not "[]".
		return coll == null ? null : jsonify(coll).toJSONString();
	}
	
	public static JSONArray jsonify(Iterable<? extends JSONable> coll) {
		JSONArray json = new JSONArray();
		if (coll == null) {
			json = null;
		} else {
			// Keeps iteration order, adding each item's toJson result.
			for (JSONable item: coll) {
				json.add(item.toJson());
			}
		}
		return json;
	}
	
	public static JSONObject parseOrNull(String text) {
		JSONObject json = null;
		// Blank text is never parsed. Malformed text, or text that is not an object, prints a
		// trace and returns null.
		if (!Fn.isEmpty(text)) {
			try {
				json = JSON.parseObject(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
