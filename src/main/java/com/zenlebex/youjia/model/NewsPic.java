/*
 * A news picture with a description, name and URL that can be read from and written to JSON and
 * passed through an Android Parcel. The JSON key "picname" maps to the name field. The medium and
 * small URLs are made from the stored URL by swapping its first "large" segment.
 */
package com.zenlebex.youjia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zenlebex.timetable.model.JSONable;

import java.util.Collections;
import java.util.List;

public class NewsPic implements Parcelable,JSONable<NewsPic>{
    public static final Parcelable.Creator<NewsPic> CREATOR = new Parcelable.Creator<NewsPic>() {
        @Override
        public NewsPic createFromParcel(final Parcel in) {
            return new NewsPic(in);
        }

        @Override
        public NewsPic[] newArray(final int size) {
            return new NewsPic[size];
        }
    };
	private static final String PATH_LARGE = "large";
	private static final String PATH_MEDIUM = "medium";
	private static final String PATH_SMALL = "small";
	private static final String PATH_DEFAULT = PATH_LARGE;
	public String description;
	public String name;
	public String url;

	public NewsPic() {
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them: description, name, url.
	 * Changing one order without the other mixes up the fields.
	 */
	public NewsPic(final Parcel in) {
		description = in.readString();
		name = in.readString();
		url = in.readString();
	}

	static NewsPic from(final JSONObject json) {
		NewsPic newsPic = new NewsPic();
		try {
			newsPic.url = json.getString("url");
			newsPic.name = json.getString("picname");
			newsPic.description = json.getString("description");
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException the method returns null rather than a partly filled picture.
			newsPic = null;
		}
		return newsPic;
	}

	public static NewsPic fromJson(final JSONObject json) {
		return from(json);
	}

	public static List<NewsPic> parseJSONArray(final JSONArray jsonArray) {
		List<NewsPic> pics = null;
		if (jsonArray == null) {
			// A null array yields an immutable empty list, so callers must not add to it. Any
			// other array yields a new mutable list.
			pics = Collections.emptyList();
		} else {
			pics = Lists.newArrayList();
			for (final Object obj : jsonArray) {
				// Each element must be a JSON object, or the cast throws ClassCastException. A
				// null from fromJson is added as it is.
				final JSONObject json = (JSONObject) obj;
				final NewsPic newsPic = NewsPic.fromJson(json);
				pics.add(newsPic);
			}
		}
		return pics;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getLargeUrl() {
		return url;
	}

	public String getMediumUrl() {
		// Replaces only the first "large" in the whole URL, so ".../large/a.jpg" becomes
		// ".../medium/a.jpg". A URL without "large" comes back unchanged, and a null URL gives an
		// empty string.
		return url == null ? "" : url.replaceFirst(PATH_DEFAULT, PATH_MEDIUM);
	}

	public String getSmallUrl() {
		return url == null ? "" : url.replaceFirst(PATH_DEFAULT, PATH_SMALL);
	}

	@Override
    public JSONObject toJson(){
		return toJsonObject();
	}

	JSONObject toJsonObject() {
		final JSONObject json = new JSONObject();
		// Uses the same keys that from reads, so a picture survives a round trip through
		// toJsonObject and from.
		json.put("description", description);
		json.put("url", url);
		json.put("picname", name);
		return json;
	}

	@Override
	public String toString() {
		return "NewsPic [url=" + url + ", description=" + description + "]";
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(description);
		dest.writeString(name);
		dest.writeString(url);
	}


}
