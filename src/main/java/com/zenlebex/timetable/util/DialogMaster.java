/*
 * Builds light-themed alert dialogs and tracks at most one progress dialog in static fields,
 * replacing it on each new show.
 */
package com.zenlebex.timetable.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.support.v4.app.DialogFragment;

import com.zenlebex.timetable.ui.base.SpinnerProgressDialog;

public class DialogMaster {
    private static DialogFragment sDialog;
    private static Dialog sProgressDialog;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog.Builder alertBuilder(Activity activity) {
        // The themed constructor needs API 11. Making the dialog non-cancelable stops back presses
        // and outside touches from dismissing it.
        return new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setCancelable(false);
    }

    public static AlertDialog.Builder builder(Activity activity) {
        return alertBuilder(activity);
    }

    /**
     * Dismisses only what is still on screen. The fragment dismissal is guarded because a fragment
     * transaction can throw after state is saved.
     */
    public static final void dismissDialog() {
        if (sDialog != null && sDialog.isVisible()) {
            try {
                sDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
    }

    public static final void showProgressDialog(Activity activity, String message) {
        // Clears any previous dialog first so that the static field never drops a dialog that is
        // still showing.
        dismissDialog();
        sProgressDialog = new SpinnerProgressDialog(activity, message);
        sProgressDialog.show();
    }

}
