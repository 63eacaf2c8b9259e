/*
 * Holds one latitude and longitude pair parsed from org.json objects.
 */
package com.zenlebex.youjia.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经纬度
 * 
 */
public class Loc {
	public double lat;
	public double lng;

	public Loc() {}

	/**
	 * A missing or non-numeric field is printed and leaves that coordinate, and any not yet read,
	 * at 0.
	 */
	public Loc(JSONObject json) {
		try {
			lat = json.getDouble("lat");
			lng = json.getDouble("lng");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static List<Loc> createLocs(JSONArray json) {
		if (json == null || json.length() == 0) {
			return Collections.emptyList();
		}
		List<Loc> locs = new ArrayList<Loc>();
		try {
			// Reads from last to first, so the list comes out reversed; a failing element ends the
			// loop but keeps the Locs already added.
			for (int i = json.length() - 1; i >= 0; i--) {
				JSONObject object = (JSONObject) json.get(i);
				Loc loc = new Loc(object);
				locs.add(loc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return locs;
	}

	@Override
	public String toString() {
		return "Loc [lat=" + lat + ", lng=" + lng + "]";
	}

}
