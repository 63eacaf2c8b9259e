/*
 * Static access to the SharedPreferences file named by PREFS_NAME, opened in private mode from any
 * Context, with one-call putters that write through PreferenceBase.apply. The constructor binds an
 * instance to the same file, so instance and static calls read and write the same keys.
 */
package com.zenlebex.timetable.model;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPreferenceBase extends PreferenceBase {

    protected static final String PREFS_NAME = "youjia-login";

    public LoginPreferenceBase(Context context) {
        super(context, PREFS_NAME);
    }

    public static SharedPreferences.Editor editor(Context context) {
        return settings(context).edit();
    }

    public static String getString(Context context, String key, String defValue) {
        return settings(context).getString(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = editor(context);
        editor.putLong(key, value);
        apply(editor);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = editor(context);
        editor.putString(key, value);
        apply(editor);
    }

    public static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

}
