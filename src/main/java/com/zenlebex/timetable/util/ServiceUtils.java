/*
 * Wraps two system services: it copies text to the clipboard through whichever clipboard API the
 * platform level allows, and it hides the on-screen keyboard for an activity's window.
 */
package com.zenlebex.timetable.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import zenlebex.compat.Env;

public class ServiceUtils {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyToClipboard(Context context, CharSequence text) {
        // With Env.hasICS set, the ClipData API is used; otherwise the older text-only clipboard
        // manager takes the text directly.
        if (Env.hasICS) {
            ClipData clip = ClipData.newPlainText("", text);
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        } else {
            ((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
        }
    }

    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The decor view's window token identifies the activity's window, and flag 0 asks for no
        // special hide behavior.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getApplicationWindowToken(), 0);
    }
}
