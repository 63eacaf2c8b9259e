/*
 * Extends a school entry with keywords, province, city and a list of coordinates, and measures the
 * entry's distance to a given point as the smallest distance to any of those coordinates. The
 * first distanceTo result is cached in distance and reused by later calls.
 */
package com.zenlebex.youjia.model;

import android.location.Location;
import android.text.TextUtils;

import com.blueware.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.List;

import org.json.JSONException;

/**
 * 学校的位置，拥有学校的地理信息，也可以用来统计与已有位置的距离
 * @see #distanceTo(Loc)
 *
 */
public class LocationSchoolEntry extends SchoolEntry {
	public String keywords;
	public String province;
	public String city;
	
	public List<Loc> locations;
	/**
	 * -1 means not yet computed; once set, distanceTo returns it for any argument.
	 */
	public float distance = -1;
	private static final char CITY_SUFFIX = '市';
	
	private static float distanceBetween(Loc loc1, Loc loc2) {
		float[] res = new float[1];
		// Android fills res[0] with the distance in meters.
		Location.distanceBetween(loc1.lat, loc1.lng, loc2.lat, loc2.lng, res);
		return res[0];
	}
	
	public static String removeCitySuffix(String city) {
		// Strips one trailing 市 character; null, empty and other strings come back unchanged.
		if (!TextUtils.isEmpty(city) && CITY_SUFFIX == city.charAt(city.length() - 1)) {
			return city.substring(0, city.length() - 1);
		}
		return city;
	}
	
	public float distanceTo(Loc loc) {
		if (distance < 0) {
			// With no coordinates the result is Float.MAX_VALUE and nothing is cached.
			if (locations == null || locations.size() < 1) {
				return Float.MAX_VALUE;
			}

			float minDistance = Float.MAX_VALUE;
			for (Loc l: locations) {
				minDistance = Math.min(minDistance, distanceBetween(l, loc));
			}
			distance = minDistance;
		}
		
		return distance;
	}
	
	public LocationSchoolEntry(String key, String name, String keywords, String province, String city) {
		this.key = key;
		this.name = name;
		this.keywords = keywords;
		this.province = province;
		this.city = city;
	}
	
	public LocationSchoolEntry(String key, String name, String keywords, String province, String city, String location) {
		this.province = province;
		this.city = city;
		try {
			this.key = key;
			this.name = name;
			this.keywords = keywords;
			// A JSONException here leaves locations null, so distanceTo gives Float.MAX_VALUE;
			// key, name and keywords are already set by then.
			this.locations = Loc.createLocs(JSONArrayInstrumentation.init(location));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entry with only a name, so toString shows that text and distanceTo gives Float.MAX_VALUE.
	 */
	public static LocationSchoolEntry createEmptyTipSchoolEntry(String name) {
		return new LocationSchoolEntry(null, name, null, null, null);
	}
	
	@Override
	public String toString() {
		return name;
	}
}
