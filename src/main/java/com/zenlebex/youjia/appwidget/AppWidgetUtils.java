package com.zenlebex.youjia.appwidget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.ui.subject.Subjectv2Activty;
import com.zenlebex.youjia.ui.account.TimeTableListActivity;

/**
 * Click targets of the home-screen widgets.
 */
public class AppWidgetUtils {

    public static PendingIntent pendingIntentForLogin(Context context) {
        return activity(context, 10, TimeTableApp.appConfig().loginActivity());
    }

    public static PendingIntent pendingIntentForSubject(Context context) {
        return activity(context, 11, Subjectv2Activty.class);
    }

    public static PendingIntent pendingIntentForTimeTable(Context context) {
        return activity(context, 12, TimeTableListActivity.class);
    }

    private static PendingIntent activity(Context context, int requestCode, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
