/*
 * Describes one app module, native or web, with its label, resource URL, version range, display
 * order and network and auth flags. It is read from JSON in two shapes: the GA shape, used in GA
 * builds when the isNative key is absent, and the shape toJson writes, so a list written by toJson
 * is read back through the second branch. getIntent turns a module into an Intent for one of five
 * native activities or for WebAppActivity, and compareTo sorts modules by descending order.
 */
package com.zenlebex.youjia.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.ui.exam.ExamActivity;
import com.zenlebex.timetable.ui.score.ScoreActivity;
import com.zenlebex.timetable.ui.subject.Subjectv2Activty;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.news.NewsActivity;
import com.zenlebex.youjia.ui.show.ShowMySubjectActivity;
import com.zenlebex.youjia.ui.webapp.WebAppActivity;
import com.zenlebex.youjia.util.VersionUtils;
import com.zenlebex.youjia.util.YoujiaLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseModule implements Comparable<BaseModule> {
	public static final String SUBJECT = "subject";
	public static final String EXAM = "exam";
	public static final String NEWS = "news";
	public static final String SCORE = "score";
	public static final String CONTACTS = "contacts";

	public static final String SHOW_MY_SUBJECT = "show_my_subject";

	public static final String CAMPUS_RECRUITMENT = "campus_recruitment";

	public static final String GUEST_MESSAGES = "guest_messages";

	public static final String MESSAGE_CENTER = "messagecenter";

	public static final int BASIC_NATIVE_MODULE_ORDER = 1000;

	/**
	 * Keys that toJson writes and the non-GA constructor branch reads; renaming one breaks reading
	 * of JSON written earlier.
	 */
	public static final String JSON_KEY = "modules";
	public static final String NAME = "name";
	public static final String LABEL = "label";
	public static final String RES_URL = "resUrl";
	public static final String ICON = "icon";
	public static final String BACKGROUND = "background";
	public static final String MIN_VERSION = "minVersion";
	public static final String MAX_VERSION = "maxVersion";
	public static final String ORDER = "order";
	public static final String IS_NATIVE = "isNative";
	public static final String NEED_NETWORK = "needNetwork";
	public static final String PREFER_WIFI = "preferWifi";
	public static final String NEED_AUTH = "needAuth";
	public static final String ENABLE = "enable";
	public static final String CACHE_MODE = "cacheMode";
	public static final String ANIME = "anime";
	public static final String NNEZOA = "nnezoa";

	public String name;
	public String label;
	public String resUrl;
	public String icon;
	public int minVersion;
	public int maxVersion;
	public int order;
	public boolean isNative;
	public boolean needNetwork;
	public boolean needAuth;
	public boolean preferWifi;
	public boolean enable;

	/**
	 * Maps lowercase module names to drawable ids; getIconResId lowercases the name before lookup,
	 * so every key must be lowercase.
	 */
	public static Map<String, Integer> sModuleIconMap = new HashMap<>();
	static {
		sModuleIconMap.put(SUBJECT, R.drawable.ic_module_subject);
		sModuleIconMap.put(EXAM, R.drawable.ic_module_exam);
		sModuleIconMap.put(SCORE, R.drawable.ic_module_score);
		sModuleIconMap.put(NEWS, R.drawable.ic_module_news);
		sModuleIconMap.put(SHOW_MY_SUBJECT, R.drawable.ic_module_share);
		sModuleIconMap.put("webapp_demo", R.drawable.ic_module_about);
	}

	public Bitmap mBitmap;

	public String background;

	public int cacheMode;

	/**
	 * 未读信息条数
	 */
	public int mUnreadCount = 0;

	/**
	 * All fields keep Java defaults: null strings, 0 and false.
	 */
	public BaseModule() {
	}

	/**
	 * Builds a native module that is enabled and needs network and auth; preferWifi stays false
	 * and the version range stays 0-0, which isFitForVersion treats as fitting every version.
	 */
	public BaseModule(String name, String label, int order) {
		this.name = name;
		this.label = label;
		this.order = order;
		this.isNative = true;
		this.enable = true;
		this.needNetwork = true;
		this.needAuth = true;
	}

	public boolean isWebApp() {
		return !isNative;
	}

	/**
	 * Appends "_icon" to the image URL as given, so modules with the same icon URL get the same
	 * name.
	 */
	public static String filenameForIcon(String imgUrl) {
		return imgUrl + "_icon";
	}

	/**
	 * Extras use literal keys; needAuth travels as "need_auth_token" rather than under the
	 * NEED_AUTH key, so a reader of this Intent must use that name.
	 */
	protected Intent getWebappIntent(Context context) {
		Intent intent = new Intent(context, WebAppActivity.class);
		intent.putExtra("background", background);
		intent.putExtra("cacheMode", cacheMode);
		intent.putExtra("name", name);
		intent.putExtra("label", label);
		intent.putExtra("resUrl", resUrl);
		intent.putExtra("need_auth_token", needAuth);
		return intent;
	}

	/**
	 * Dispatches on isNative; the native path returns null for a name it does not map.
	 */
	public Intent getIntent(Context context) {
		if (isNative) {
			return getNativeIntent(context);
		} else {
			return getWebappIntent(context);
		}
	}

	public Intent getNativeIntent(Context context) {
		Class<?> clazz = null;
		// Matches the lowercased name, so "News" and "news" both open NewsActivity; names outside
		// these five cases, such as contacts or messagecenter, leave clazz null.
		switch (name.toLowerCase()) {
		case SUBJECT:
			clazz = Subjectv2Activty.class;
			break;
		case EXAM:
			clazz = ExamActivity.class;
			break;
		case SCORE:
			clazz = ScoreActivity.class;
			break;
		case SHOW_MY_SUBJECT:
			clazz = ShowMySubjectActivity.class;
			break;
		case NEWS:
			clazz = NewsActivity.class;
			break;
		}
		// Unmapped native names log a warning and return null, so callers of getIntent must handle
		// null.
		if (clazz == null) {
			if (YoujiaLog.INFO) {
				YoujiaLog.w(name + " not in basic Native Module");
			}
			return null;
		}
		Intent intent = new Intent(context, clazz);
		// Only the news activity receives resUrl, under the RES_URL key.
		if (NEWS.equals(name.toLowerCase())) {
			intent.putExtra(BaseModule.RES_URL, resUrl);
		}
		return intent;
	}

	/**
	 * Returns 0 when the name is null or has no entry in sModuleIconMap; a name like "EXAM" still
	 * finds the exam icon because of the lowercasing.
	 */
	public int getIconResId() {
		if (name == null) {
			return 0;
		}
		Integer res = sModuleIconMap.get(name.toLowerCase());
		return res == null ? 0 : res.intValue();
	}

	/**
	 * Writes every field the non-GA constructor branch reads, including isNative, which makes a
	 * reread skip the GA branch; mBitmap and mUnreadCount are not written.
	 */
	protected JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(NAME, name);
		json.put(LABEL, label);
		json.put(RES_URL, resUrl);
		json.put(ICON, icon);
		json.put(MIN_VERSION, minVersion);
		json.put(MAX_VERSION, maxVersion);
		json.put(ORDER, order);
		json.put(IS_NATIVE, isNative);
		json.put(ENABLE, enable);
		json.put(CACHE_MODE, cacheMode);
		json.put(BACKGROUND, background);
		json.put(PREFER_WIFI, preferWifi);
		json.put(NEED_NETWORK, needNetwork);
		json.put(NEED_AUTH, needAuth);
		return json;
	}

	/**
	 * Returns an empty array for null or empty input, otherwise one JSON object per module in list
	 * order.
	 */
	public static JSONArray createJSONArrayFromModules(List<Module> modules) {
		JSONArray json = new JSONArray();
		if (modules == null || modules.isEmpty()) {
			return json;
		}
		for (Module module : modules) {
			json.add(module.toJson());
		}
		return json;
	}
	
	/**
	 * Null or empty input yields Collections.emptyList(), which cannot be added to; otherwise one
	 * Module per element, in array order.
	 */
	public static List<Module> createModules(JSONArray json) {
		if (json == null || json.isEmpty()) {
			return Collections.emptyList();
		}
		int len = json.size();
		List<Module> modules = new ArrayList<>();
		for (int i = 0; i < len; i++) {
			JSONObject moduleSrc = json.getJSONObject(i);
			Module m = new Module(moduleSrc);
			modules.add(m);
		}
		return modules;
	}

	public BaseModule(JSONObject json) {
		// GA data uses other keys. "code" is the name, "name" is the label, and web settings sit
		// in a nested "web" object. A saved module (toJson, with "isNative") has the other keys.
		if (VersionUtils.isGA() && !json.containsKey(IS_NATIVE)) {
			//	GA 版本的格式不一样，这里单独处理
			name = json.getString("code");
			label = json.getString("name");
			//	图片
			icon = json.getString("pic");
			// fastjson's getIntValue and getBooleanValue give 0 and false for absent keys, so a
			// missing version range becomes 0-0, which isFitForVersion accepts for any version.
			minVersion = json.getIntValue("minVersion");
			maxVersion = json.getIntValue("maxVersion");
			order = json.getIntValue("order");
			// A module is native exactly when there is no "web" object; enable is forced true in
			// this shape.
			isNative = (json.getJSONObject("web") == null);
			enable = true;
			preferWifi = json.getBooleanValue("preferWifi");
			needNetwork = json.getBooleanValue("needNetwork");
			needAuth =	json.getBooleanValue("needAuth");
			// Web modules take URL, cache mode and background from the nested object; native ones
			// read resUrl from the top level and keep cacheMode 0 and background null.
			if (!isNative) {
				resUrl = json.getJSONObject("web").getString("url");
				cacheMode = json.getJSONObject("web").getIntValue("cache_web");
				background = json.getJSONObject("web").getString("background");
			} else {
				resUrl = json.getString(RES_URL);
			}
		} else {
			// The inverse of toJson: every key read here is one toJson writes.
			name = json.getString(NAME);
			label = json.getString(LABEL);
			icon = json.getString(ICON);
			minVersion = json.getIntValue(MIN_VERSION);
			maxVersion = json.getIntValue(MAX_VERSION);
			order = json.getIntValue(ORDER);
			isNative = json.getBoolean(IS_NATIVE);
			enable = json.getBoolean(ENABLE);
			preferWifi = json.getBooleanValue(PREFER_WIFI);
			needNetwork = json.getBooleanValue(NEED_NETWORK);
			needAuth = json.getBooleanValue(NEED_AUTH);
			resUrl = json.getString(RES_URL);
			cacheMode = json.getIntValue(CACHE_MODE);
			background = json.getString(BACKGROUND);
		}
	}

	@Override
	public String toString() {
		return "Module [name=" + name + ", label=" + label + ", moduleUrl="
				+ resUrl + ", icon=" + icon + ", order=" + order
				+ ", isNative=" + isNative + ", enable=" + enable
				+ ", needNetwork=" + needNetwork + ", preferWifi="
				+ preferWifi + ", needAuth=" + needAuth + "]";
	}

	/**
	 * These checks ignore case, and equalsIgnoreCase gives false when name is null.
	 */
	public boolean isSubjectModule() {
		return SUBJECT.equalsIgnoreCase(name);
	}

	public boolean isMessageCenter() {
		return MESSAGE_CENTER.equalsIgnoreCase(name);
	}

	public boolean isGuestMessages() {
		return GUEST_MESSAGES.equalsIgnoreCase(name);
	}

	public boolean isExamModule() {
		return EXAM.equalsIgnoreCase(name);
	}

	public boolean isScoreModule() {
		return SCORE.equalsIgnoreCase(name);
	}

	public boolean isNews() {
		return NEWS.equalsIgnoreCase(name);
	}

	public boolean isShowMySubject() {
		return SHOW_MY_SUBJECT.equalsIgnoreCase(name);
	}
	
	/**
	 * Both bounds 0 means no limit; otherwise the range is inclusive, e.g. min 5 and max 8 accept
	 * 5 through 8 and reject 9.
	 */
	public boolean isFitForVersion(int version) {
		return minVersion == 0 && maxVersion == 0
				|| minVersion <= version && maxVersion >= version;
	}

	/**
	 * Sorts by descending order: with this.order 5 and another.order 3 it returns 3 - 5 = -2, so
	 * the order-5 module comes first.
	 */
	@Override
	public int compareTo(@NonNull BaseModule another) {
		return another.order - order;
	}

	/**
	 * Uses the same nine fields as equals, so equal modules hash alike; cacheMode, background,
	 * needNetwork, needAuth, preferWifi, mBitmap and mUnreadCount take no part.
	 */
	@Override
	public int hashCode() {
		int result = (name != null ? name.hashCode() : 0);
		result = 31 * result + (label != null ? label.hashCode() : 0);
		result = 31 * result + (resUrl != null ? resUrl.hashCode() : 0);
		result = 31 * result + (icon != null ? icon.hashCode() : 0);
		result = 31 * result + minVersion;
		result = 31 * result + maxVersion;
		result = 31 * result + order;
		result = 31 * result + (isNative ? 1 : 0);
		result = 31 * result + (enable ? 1 : 0);
		return result;
	}

	/**
	 * Compares the same nine fields hashCode mixes; a field added to one must be added to the
	 * other.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		BaseModule that = (BaseModule) o;
		if (enable != that.enable)
			return false;
		if (isNative != that.isNative)
			return false;
		if (maxVersion != that.maxVersion)
			return false;
		if (minVersion != that.minVersion)
			return false;
		if (order != that.order)
			return false;
		if (icon != null ? !icon.equals(that.icon) : that.icon != null)
			return false;
		if (label != null ? !label.equals(that.label) : that.label != null)
			return false;
		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;
		return !(resUrl != null ? !resUrl.equals(that.resUrl)
				: that.resUrl != null);
	}
}
