/*
 * Wraps one named SharedPreferences file, fixed by the constructor's Context and name, behind
 * typed getters and putters. Every getter reopens the file through settings(). Every putter opens
 * an editor, sets one key and hands it to apply(), so each put is a separate write.
 */
package com.zenlebex.timetable.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PreferenceBase {

    public final Context mContext;
    public final String name;

    public PreferenceBase(Context context, String name) {
        this.mContext = context;
        this.name = name;
    }

    /**
     * Null editors are ignored. On Gingerbread and later, apply() writes asynchronously; older
     * devices fall back to the blocking commit().
     */
    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    protected SharedPreferences.Editor editor() {
        return settings().edit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return settings().getBoolean(key, defValue);
    }

    protected int getInt(String key, int defValue) {
        return settings().getInt(key, defValue);
    }

    protected long getLong(String key, long defValue) {
        return settings().getLong(key, defValue);
    }

    protected String getString(String key, String defValue) {
        return settings().getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = editor();
        editor.putBoolean(key, value);
        apply(editor);
    }

    protected void putInt(String key, int value) {
        SharedPreferences.Editor editor = editor();
        editor.putInt(key, value);
        apply(editor);
    }

    protected void putLong(String key, long value) {
        SharedPreferences.Editor editor = editor();
        editor.putLong(key, value);
        apply(editor);
    }

    protected void putString(String key, String value) {
        SharedPreferences.Editor editor = editor();
        editor.putString(key, value);
        apply(editor);
    }

    /**
     * MODE_PRIVATE limits the file to this app, and getSharedPreferences returns the same shared
     * instance for the same name on every call.
     */
    protected SharedPreferences settings() {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
