package com.zenlebex.youjia.util;

import android.content.Context;
import android.content.Intent;

import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.model.LoginBase;

/** Broadcasts to this app's own receivers, sent to its package so manifest receivers get them. */
public class BroadcastMaster {
    public static final String ACTION_SUBJECT_APPWIDGET_UPDATE = "com.zenlebex.youjia.subject.action.APPWIDGET_UPDATE";

    private static void send(Context ctx, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    public static void notifySubjectWidgetUpdate(Context ctx) {
        send(ctx, ACTION_SUBJECT_APPWIDGET_UPDATE);
    }

    public static void notifyLoginIn(Context ctx) {
        send(ctx, LoginBase.YOUJIA_ACTION_LOGIN_IN);
    }

    /** Tells the exam loaders to reload. */
    public static void notifyExamDataChanged(Context ctx) {
        ctx.getContentResolver().notifyChange(Exam.CONTENT_URI, null);
    }
}
