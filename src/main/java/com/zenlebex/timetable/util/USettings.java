/*
 * Static helpers that read and write the app's default SharedPreferences. Each write opens an
 * editor, sets one value and passes the editor to the inherited apply helper. Last-modified values
 * are stored under the caller's key with "_LastModified" appended. A first_enter flag records
 * whether the user has entered before.
 */
package com.zenlebex.timetable.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenlebex.timetable.model.PreferenceBase;

public class USettings extends PreferenceBase {

    protected USettings() {
        super(null, null);
    }

    public static void clear(Context con) {
        // Removes every stored key, including first_enter and all last-modified entries, so
        // isFirstEnter reports true again afterwards.
        SharedPreferences.Editor editor = editor(con);
        editor.clear();
        apply(editor);
    }

    public static SharedPreferences.Editor editor(Context context) {
        return settings(context).edit();
    }

    public static boolean getBoolean(Context c, String key) {
        SharedPreferences settings = settings(c);
        return settings.getBoolean(key, false);
    }

    public static boolean getBoolean(Context c, String key, boolean defaultValue) {
        SharedPreferences settings = settings(c);
        return settings.getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences settings = settings(context);
        return settings.getInt(key, defaultValue);
    }

    public static String getLastModified(Context con, String param) {
        // Returns "" when no last-modified value has been stored for this key.
        return getString(con, param + "_LastModified");
    }

    public static String getString(Context con, String key) {
        SharedPreferences settings = settings(con);
        return settings.getString(key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences settings = settings(context);
        return settings.getString(key, defaultValue);
    }

    public static boolean isFirstEnter(Context c) {
        // Defaults to true, so a fresh install, where the key is absent, counts as the first
        // entry.
        return settings(c).getBoolean("first_enter", true);
    }

    public static void putInt(Context con, String param, int value) {
        SharedPreferences.Editor editor = editor(con);
        editor.putInt(param, value);
        apply(editor);
    }

    public static void putString(Context con, String key, String value) {
        SharedPreferences.Editor editor = editor(con);
        editor.putString(key, value);
        apply(editor);
    }

    public static void setFirstEnterStateToFalse(Context c) {
        SharedPreferences.Editor editor = editor(c);
        editor.putBoolean("first_enter", false);
        apply(editor);
    }

    public static SharedPreferences settings(Context c) {
        // Every method goes through this, so all keys here share the default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    public static void updateLastModified(Context con, String param, String value) {
        // E.g. param "exam" is stored as "exam_LastModified", the same key getLastModified reads.
        String newKey = param + "_LastModified";
        Log.i("updateLastModified", newKey + "#" + value);
        putString(con, newKey, value);
    }

}
