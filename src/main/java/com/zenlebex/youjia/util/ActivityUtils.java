/*
 * Static helpers shared by the screens, with no state of their own: transition pairs, action bar
 * visibility, opening the timetable list, the update check, push message dialogs and the feedback
 * mail. The update check runs in two steps: checkUpdate queues the request, and its listener
 * passes a newer version to offerUpdate, which picks a dialog or a notification. The dialog, push
 * and mail paths all start intents through startOrToast, so a missing handler shows a failure
 * toast instead of throwing.
 */
package com.zenlebex.youjia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.api.ApiClient;
import com.zenlebex.youjia.ui.account.TimeTableListActivity;

import zenlebex.ui.Toasts;

public class ActivityUtils {
    /** Extras of a push message that opens the home screen: title, text, and a page to open. */
    public static final String EXTRA_PUSH_TITLE = "push_title";
    public static final String EXTRA_PUSH_CONTENT = "push_content";
    public static final String EXTRA_PUSH_URL = "push_url";

    public static void fadeInFromCenter(Activity activity) {
        // A 0 resource means no animation for that side; like the helpers below, this has to be
        // called right after startActivity or finish to apply to that switch.
        activity.overridePendingTransition(R.anim.fade_in_from_center, 0);
    }

    public static void fadeOutFromCenter(Activity activity) {
        activity.overridePendingTransition(0, R.anim.fade_out_to_center);
    }

    public static void fadeInFromRight(Activity activity) {
        activity.overridePendingTransition(R.anim.fade_in_from_right, 0);
    }

    public static void fadeOutFromRight(Activity activity) {
        activity.overridePendingTransition(0, R.anim.fade_out_to_right);
    }

    /** The app's usual pair, for a screen opened or closed. */
    public static void overideActivityTransitionAnimation(Activity activity) {
        // Both animations are given, so one call serves either side of a switch;
        // overidePendingTransition below is the same call under another name.
        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
    }

    public static void overidePendingTransition(Activity activity) {
        overideActivityTransitionAnimation(activity);
    }

    public static void showActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Activities without a support action bar are left alone instead of failing.
        if (actionBar != null) actionBar.show();
    }

    public static void hideActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }

    public static void viewTimeTable(Activity activity) {
        activity.startActivity(new Intent(activity, TimeTableListActivity.class));
        // The transition is set right after startActivity so that it applies to this launch.
        overideActivityTransitionAnimation(activity);
    }

    /**
     * Asks the server for the latest version, {code, name, note, url}, on Volley's thread. When its
     * code is above this build's versionCode the update is offered: in a dialog when ctx is a
     * running Activity, otherwise in a notification. Failures are only logged.
     */
    public static void checkUpdate(final Context ctx) {
        // The application context is used for the version lookup, while ctx itself is kept for
        // offerUpdate to choose between a dialog and a notification.
        final Context app = ctx.getApplicationContext();
        StringRequest request = new StringRequest(ApiClient.API_LATEST_VERSION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject version = JSON.parseObject(response);
                    // Example: server code 42 against installed versionCode 41 offers the update,
                    // while 41 against 41 does nothing.
                    int current = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
                    if (version != null && version.getIntValue("code") > current) {
                        offerUpdate(ctx, version.getString("name"), version.getString("note"), version.getString("url"));
                    }
                } catch (Exception e) {
                    YoujiaLog.e(e, "checkUpdate");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                YoujiaLog.w("checkUpdate failed: " + error);
            }
        });
        // Caching is off so that each check asks the server rather than reusing an earlier reply.
        request.setShouldCache(false);
        TimeTableApp.queue().add(request);
    }

    private static void offerUpdate(Context ctx, String name, String note, final String url) {
        String title = ctx.getString(R.string.update_new_version_format, name);
        final Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A finishing activity falls through to the notification, as does any non-Activity
        // context.
        if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            final Activity activity = (Activity) ctx;
            VersionUtils.builder(activity).setTitle(title).setMessage(note)
                    .setNegativeButton(R.string.remind_me_later, null)
                    .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startOrToast(activity, download);
                        }
                    }).show();
        } else {
            // NEW_TASK is added because the notification starts the download outside any activity.
            download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                    .setSmallIcon(ctx.getApplicationInfo().icon).setContentTitle(title).setContentText(note)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(ctx, 0, download, PendingIntent.FLAG_UPDATE_CURRENT));
            // A resource id as the notification id keeps it apart from the alarm notifications'.
            ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(R.string.update_now, builder.build());
        }
    }

    private static void startOrToast(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is caught, shown as a failure toast; any other exception from
            // startActivity still propagates.
            Toasts.showFailure(activity, R.string.something_wrong);
        }
    }

    /**
     * Shows the push message that the intent carries (EXTRA_PUSH_*), offering its page when it
     * has one. An intent without a message, such as a plain launch, is left alone.
     */
    public static void handlePushIntent(final Activity activity, Intent intent) {
        if (intent == null) return;
        String title = intent.getStringExtra(EXTRA_PUSH_TITLE);
        String content = intent.getStringExtra(EXTRA_PUSH_CONTENT);
        final String url = intent.getStringExtra(EXTRA_PUSH_URL);
        // A url with neither title nor content shows nothing, so a push needs some text before its
        // page is offered.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) return;
        AlertDialog.Builder builder = VersionUtils.builder(activity)
                .setTitle(TextUtils.isEmpty(title) ? activity.getString(R.string.app_name) : title)
                .setMessage(content);
        // Without a url there is one button that just closes the dialog; with one there are Cancel
        // and OK, and OK opens the url in a viewer.
        if (TextUtils.isEmpty(url)) {
            builder.setPositiveButton(R.string.ok_iknow, null);
        } else {
            builder.setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startOrToast(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    });
        }
        builder.show();
    }

    /** A mail to the feedback address (R.string.feedback_email). */
    public static void enterFeedback(Activity activity) {
        // ACTION_SENDTO with a mailto Uri limits the choice to mail apps, and Uri.fromParts
        // encodes the address.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", activity.getString(R.string.feedback_email), null));
        // The app name is used as the mail subject.
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        startOrToast(activity, intent);
    }

    /** Feedback goes out by mail, so the app keeps no contact info of its own to clear. */
    public static void clearContactInfo(Context context) {
    }
}
