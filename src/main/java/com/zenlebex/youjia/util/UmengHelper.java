/*
 * Forwards screen lifecycle events and named app events to the MobclickAgent analytics library.
 * The four lifecycle callbacks pair start/end or resume/pause calls for each screen, keyed by the
 * fragment's simple class name. The static report methods send an event id with an optional label
 * or string map, and two of them add the logged-in school's name when one is set.
 */
package com.zenlebex.youjia.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.zenlebex.timetable.app.AnalyticsCallbacks;
import com.zenlebex.timetable.model.BaseSchool;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.model.SimpleLocation;

import java.util.HashMap;

import zenlebex.G;

public class UmengHelper implements AnalyticsCallbacks {

	@Override
	public void onFragmentResumed(Fragment fragment) {
		// The page name is the simple class name, so onFragmentPaused produces the same string and
		// MobclickAgent can close the page it opened.
		MobclickAgent.onPageStart(fragment.getClass().getSimpleName());
	}

	@Override
	public void onFragmentPaused(Fragment fragment) {
		MobclickAgent.onPageEnd(fragment.getClass().getSimpleName());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		MobclickAgent.onPause(activity);
	}

	public static void reportStartNetwork(Context context) {
		// Concatenating with an empty string turns the network type into its text form for use as
		// the event label.
		MobclickAgent.onEvent(context, "start_network", "" + G.getNetworkType());
	}

	public static void reportPickedSchool(Context context, String name) {
		HashMap<String, String> map = new HashMap<>();
		map.put("name", name);
		MobclickAgent.onEvent(context, "pick_school", map);
	}

	public static void reportSendApp(Context context, String appName) {
		MobclickAgent.onEvent(context, "send_app",  appName);
	}

	public static void reportAppSuccess(Context context) {
		MobclickAgent.onEvent(context, "export_app_success");
	}

	public static void reportAppFailed(Context context, String reason) {
		MobclickAgent.onEvent(context, "export_app_fail", reason);
	}

	public static void reportError(Context context, String msg) {
		BaseSchool school = Login.getLogin(context).getSchool();
		// Prefixes the school name when one is set, so name "A" and msg "timeout" give
		// "A:timeout".
		if (school != null)
			msg = school.name + ":" + msg;
		MobclickAgent.reportError(context, msg);
	}

	public static void reportGetLocationSuccess(Context context, SimpleLocation location) {
		HashMap<String, String> map = new HashMap<>();
		map.put("province", location.province);
		map.put("city", location.city);
		map.put("district", location.district);
		MobclickAgent.onEvent(context, "get_location_success", map);
	}

	public static void reportGetLocationFail(Context context) {
		MobclickAgent.onEvent(context, "get_location_fail");
	}

	public static void reportLogout(Context context) {
		MobclickAgent.onEvent(context, "logout");
	}

	public static void reportLoadSchoolListFailed(Context context, SimpleLocation location, String error) {
		HashMap<String, String> map = new HashMap<>();
		BaseSchool school = Login.getLogin(context).getSchool();
		// School and location entries are added only when present, while isWifi is always sent as
		// the string "true" or "false".
		if (school != null)
			map.put("学校", school.name);
		if (location != null) {
			map.put("省份", location.province);
			map.put("城市", location.city);
			map.put("区域", location.district);
		}
		map.put("isWifi", G.isWifi() + "");
		map.put("error",  error);
		MobclickAgent.onEvent(context, "load_school_list_failed", map);
	}
}
