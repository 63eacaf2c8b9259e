// Stand-in for the push SDK wrapper: keeps the tags and the on/off state in preferences, delivers nothing.
package com.zenlebex.youjia.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushUtils {
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    private static void editTags(Context ctx, List<String> tags, boolean add) {
        if (tags == null) return;
        Set<String> set = new HashSet<String>(prefs(ctx).getStringSet("tags", new HashSet<String>()));
        if (add) set.addAll(tags);
        else set.removeAll(tags);
        prefs(ctx).edit().putStringSet("tags", set).apply();
    }

    public static void setTags(Context ctx, List<String> tags) {
        editTags(ctx, tags, true);
    }

    public static void delTags(Context ctx, List<String> tags) {
        editTags(ctx, tags, false);
    }

    public static void restartPush(Context ctx) {
        prefs(ctx).edit().putBoolean("started", true).apply();
    }

    public static void stopPush(Context ctx) {
        prefs(ctx).edit().putBoolean("started", false).apply();
    }
}
