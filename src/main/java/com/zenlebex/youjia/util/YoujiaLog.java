/*
 * Wraps android.util.Log under one tag, prefixing each message with the thread name, thread id and
 * a caller Class.method taken from the stack trace. The DEBUG, INFO and VERBOSE flags gate d, i
 * and v, while e and w always log. reportGetSchoolError builds JSON from a VolleyError and hands
 * it to sendError, which adds the school key and version name and posts it through Volley to an
 * endpoint chosen by type and version.
 */
package com.zenlebex.youjia.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.http.JSONObjectRequest;
import com.zenlebex.youjia.api.ApiClient;
import com.zenlebex.youjia.model.Login;

import java.util.Locale;

import zenlebex.G;

public class YoujiaLog {

	public static String TAG = "Zenlebex-Youjia";
	/**
	 * These flags are computed once at class load, so changing the tag's log level afterwards does
	 * not update them.
	 */
	public static boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
	public static boolean INFO = Log.isLoggable(TAG, Log.INFO);
	public static boolean VERBOSE = Log.isLoggable(TAG, Log.VERBOSE);

	/**
	 * Build a pretty log message
	 *
	 * @param message The message the user wants to output
	 * @return The pretty string
	 */
	private static String buildMessage(String message) {
		int i = 2;
		for (; i < new Throwable().fillInStackTrace().getStackTrace().length; i++) {
			if (!new Throwable().fillInStackTrace().getStackTrace()[i].getClass().equals(YoujiaLog.class)) {
				break;
			}
		}

		String caller;
		if (i < new Throwable().fillInStackTrace().getStackTrace().length) {
			// Strips the package and any outer-class prefix, then appends the method, so
			// com.x.Outer$Inner in run gives Inner.run.
			caller = new Throwable().fillInStackTrace().getStackTrace()[i].getClassName();
			caller = caller.substring(caller.lastIndexOf('.') + 1);
			caller = caller.substring(caller.lastIndexOf('$') + 1);
			caller += "." + new Throwable().fillInStackTrace().getStackTrace()[i].getMethodName();
		} else {
			caller = "<unknown>";
		}

		// A thread named main with id 1 and caller Inner.run yields "[main#-1] Inner.run: msg".
		return String.format(Locale.US,
				"[%s-%d] %s: %s", Thread.currentThread().getName() + "#", Thread.currentThread().getId(), caller, message);
	}

	public static void d(String message) {
		if (DEBUG) Log.i(TAG, buildMessage(message));
	}

	public static void e(String message) {
		Log.e(TAG, buildMessage(message));
	}

	public static void e(Throwable e, String message) {
		Log.e(TAG, buildMessage(message), e);
	}

	public static String error(VolleyError error) {
		StringBuilder sb = new StringBuilder();
		sb.append(error.getMessage());
		if (error.networkResponse != null) {
			sb.append(" Response:");
			sb.append(error.networkResponse.toString());
		} else {
			sb.append(" response is NULL");
		}
		return sb.toString();
	}

	public static void i(String message) {
		if (INFO) Log.i(TAG, buildMessage(message));
	}

	public static void reportGetSchoolError(VolleyError volleyError, String schoolList) {
		JSONObject object = new JSONObject();
		object.put("networkResponse", volleyError.networkResponse);
		object.put("message", volleyError.getMessage());
		// Picks one of two labels: one when no network response came back, the other when a
		// response exists.
		object.put("error", volleyError.networkResponse == null ? "请求出错" : "解析出错");
		object.put("contextInfo", schoolList);
		sendError(object, "error_school");
	}

	public static void sendError(JSONObject object, final String type) {
		final Context context = G.ctxOrNull();
		if (object == null || type == null || context == null) return;
        object.put("key", Login.getLogin(context).getSchoolKey());
		object.put("versionName", "2.0.1");
		// Dots and hyphens become underscores, so type error_school becomes error_school_2_0_1 in
		// the URL path.
		String newType = type + "_" + "2.0.1".replaceAll("\\.", "_").replaceAll("-", "_");
		String url = ApiClient.getBaseUrl() + "/1/classes/" + newType;

		// The success listener is empty and no error listener is given, so the outcome of the
		// report is never acted on.
		JSONObjectRequest jsonObjectRequest = new JSONObjectRequest(url, object, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

			}
		}, null);

		jsonObjectRequest.addHeader("X-AVOSCloud-Application-Id", "YOUR_AVOSCLOUD_APPLICATION_ID");
		jsonObjectRequest.addHeader("X-AVOSCloud-Application-Key", "YOUR_AVOSCLOUD_APPLICATION_KEY");

		TimeTableApp.queue().add(jsonObjectRequest);
	}

	public static void v(String message) {
		if (VERBOSE) Log.v(TAG, buildMessage(message));
	}

	public static void w(String message) {
		Log.w(TAG, buildMessage(message));
	}
}
