/*
 * Abstract base for home-screen widgets that show one lesson of today's timetable. Subclasses
 * supply only layout ids and a size type. onReceive turns refresh broadcasts and prev/next clicks
 * into a call to createRemoteViews, which picks a layout from login state, term dates, timetable
 * state and the lesson being shown. Prev/next buttons broadcast PLAN_APPWIDGET_CLICK back to the
 * same subclass with the shown section range. The next build shifts that range by one section to
 * pick the adjacent lesson.
 */
package com.zenlebex.youjia.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.service.AlarmIntentService;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.LessonsOfToday;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.util.VersionUtils;
import com.zenlebex.youjia.util.YoujiaLog;

/**
 * 课表小部件基类，处理一些重复的东西
 */
public abstract class PlanAppWidgetProvider extends AppWidgetProvider {

    /**
     * Each layoutFor* method returns the layout resource for one display state; the shown code
     * fills ids such as section_from, section_to, cname, location, plan_widgets_tip, week_label,
     * cinfo, btn_prev and btn_next in them.
     */
    protected abstract int layoutForEmpty();

    protected abstract int layoutForLogin();

    protected abstract int layoutForNormal();

    protected abstract int layoutForNoSubject();

    protected abstract int layoutForNoMore();

    /**
     * Only compared with 2 here, when the empty-day layout also gets the week label.
     */
    protected abstract int sizeType();

    /**
     * @param intent navigation click; its component names the widget class to update
     */
    private void updateWidgets(Context context, Intent intent) {
        RemoteViews views = createRemoteViews(context, intent);
        if (views != null) {
            // The target is the class named in the click intent, which pendingIntentForNav sets to
            // this subclass, so every instance of that subclass is redrawn with the same navigated
            // lesson, not just the clicked widget.
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, intent.getComponent().getClassName()), views);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is rebuilt with a null intent, so it shows the default lesson with no navigation
        // offset.
        for (int appWidgetId : appWidgetIds) {
            Log.i("PlanAppWidgetProvider", "onUpdate#" + appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, createRemoteViews(context, null));
        }
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        YoujiaLog.i("PlanWidget onReceive");
        // Runs before any action handling, so any broadcast this widget gets also schedules the
        // alarm until Login reports it as set.
        if (!Login.isAlarmHasBeenSet(context)) {
            AlarmIntentService.startActionSchedule(context);
        }
        // Switching on a String requires a non-null action; a null action throws
        // NullPointerException here.
        switch (intent.getAction()) {
            case "com.zenlebex.youjia.subject.action.APPWIDGET_UPDATE":
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_TIMEZONE_CHANGED:
            case Intent.ACTION_LOCALE_CHANGED:
            case "com.zenlebex.youjia.action.LOGIN_IN":
                // Refresh and login broadcasts rebuild with a null intent, which drops any
                // prev/next position and returns to the default lesson for all widgets of this
                // subclass.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                RemoteViews views = createRemoteViews(context, null);
                if (views != null) {
                    appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views);
                }
                break;
            case "com.zenlebex.youjia.action.PLAN_APPWIDGET_CLICK":
                Log.d("PlanAppWidgetProvider", "onReceive#componentName=" + getClass().getName());
                updateWidgets(context, intent);
                break;
            default:
                // Other actions go to AppWidgetProvider, which dispatches them to onUpdate,
                // onEnabled and similar callbacks; exceptions are only printed, so they do not
                // escape onReceive.
                try {
                    super.onReceive(context, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * @param intent clicks from appwidget carrying navigation extras, or null
     * @return RemoteViews
     */
    private RemoteViews createRemoteViews(Context context, Intent intent) {
        RemoteViews views;

        // Every branch below assigns views, so the result is never null.
        Login login = Login.getLogin(context);
        boolean noUser = login.noUser();
        if (YoujiaLog.DEBUG) YoujiaLog.d("更新小部件 ,noUser:" + noUser + " intent=" + intent);
        if (noUser) {
            // Shown when no user is stored; its only bound action opens the login screen.
            views = new RemoteViews("com.zenlebex.youjia", layoutForLogin());
            views.setOnClickPendingIntent(R.id.btn_go_login, AppWidgetUtils.pendingIntentForLogin(context));
        } else {
            final boolean beforeStartDate = login.isBeforeStartDate();
            final boolean afterEndDate = login.isAfterEndDate();
            // Outside the term's date range the vacation layout replaces the lesson view, and no
            // navigation buttons are bound.
            if (beforeStartDate || afterEndDate) {
                views = new RemoteViews("com.zenlebex.youjia", R.layout.plan_widget_on_vacation);
                views.setOnClickPendingIntent(R.id.tip_vacation, AppWidgetUtils.pendingIntentForSubject(context));
            } else {

                final boolean isForNext;

                // Missing extras read as 0, and a section below 1 is treated as no navigation, so
                // a null or incomplete intent falls back to the default lesson.
                int clickSectionFrom = intent == null ? 0 : intent.getIntExtra("sectionFrom", 0);
                int clickSectionTo = intent == null ? 0 : intent.getIntExtra("sectionTo", 0);

                LessonsOfToday lessons;
                if (intent != null && clickSectionFrom >= 1 && clickSectionTo >= 1) {
                    // Shifts the clicked range one section past its edge: if sections 3–4 are
                    // shown, next passes 4+1=5 to LessonsOfToday with isForNext true, and prev
                    // passes 3−1=2 with isForNext false.
                    isForNext = intent.getBooleanExtra("isForNext", false);
                    if (isForNext) {
                        clickSectionTo += 1;
                        lessons = new LessonsOfToday(context, clickSectionTo, isForNext);
                    } else {
                        clickSectionFrom -= 1;
                        lessons = new LessonsOfToday(context, clickSectionFrom, isForNext);
                    }
                    Log.i("PlanAppWidgetProvider", "createRemoteViews#" + lessons);
                } else {
                    lessons = new LessonsOfToday(context);
                    // With isForNext false the no-more layout below can never be chosen for a
                    // default build.
                    isForNext = false;
                }

                if (lessons.stateNotNormal()) {
                    YoujiaLog.e("小部件显示错误," + lessons.error());
                    views = new RemoteViews("com.zenlebex.youjia", R.layout.plan_widget_no_timetable);
                    // The error tip opens the subject screen or the timetable screen depending on
                    // VersionUtils.isGA().
                    if (!VersionUtils.isGA()) {
                        views.setOnClickPendingIntent(R.id.tip_timetable_error, AppWidgetUtils.pendingIntentForSubject(context));
                    } else {
                        views.setOnClickPendingIntent(R.id.tip_timetable_error, AppWidgetUtils.pendingIntentForTimeTable(context));
                    }
                } else {

                    String weekLabel = Subjects.getWeekLabel(login.weekOfTerm());

                    // The empty-day layout gets no prev/next bindings, because that branch ends
                    // before the button code below.
                    if (lessons.isEmpty()) {
                        views = new RemoteViews("com.zenlebex.youjia", layoutForEmpty());
                        if(sizeType() == 2) {
                            views.setTextViewText(R.id.week_label, weekLabel);
                        }
                        linkButtonForSubject(context, views);
                    } else {
                        if (lessons.hasDisplayedSubject()) {
                            views = new RemoteViews("com.zenlebex.youjia", layoutForNormal());
                            Subject subject = lessons.getDisplayedSubject();

                            final int sectionFrom = lessons.getDisplayedSectionFrom();
                            final int sectionTo = lessons.getDisplayedSectionTo();

                            views.setTextViewText(R.id.section_from, String.valueOf(sectionFrom));
                            // A one-section lesson hides section_to, so 5–5 shows only "5";
                            // INVISIBLE keeps its space in the layout.
                            if (sectionFrom == sectionTo) {
                                views.setViewVisibility(R.id.section_to, View.INVISIBLE);
                            } else {
                                views.setViewVisibility(R.id.section_to, View.VISIBLE);
                                views.setTextViewText(R.id.section_to, String.valueOf(sectionTo));
                            }

                            views.setTextViewText(R.id.cname, subject.name);
                            views.setTextViewText(R.id.location, subject.locationWithTime(context));

                            views.setOnClickPendingIntent(R.id.cname, AppWidgetUtils.pendingIntentForSubject(context));
                            views.setOnClickPendingIntent(R.id.location, AppWidgetUtils.pendingIntentForSubject(context));

                        } else {
                            // The no-more layout appears only after a forward click that leaves
                            // zero later lessons. Otherwise the no-subject layout shows the free
                            // section range and a tip.
                            if (lessons.countForNextExcludeCurrent() < 1 && isForNext) {
                                views = new RemoteViews("com.zenlebex.youjia", layoutForNoMore());
                            } else {
                                views = new RemoteViews("com.zenlebex.youjia", layoutForNoSubject());
                                final int sectionFrom = lessons.getDisplayedSectionFrom();
                                final int sectionTo = lessons.getDisplayedSectionTo();
                                views.setTextViewText(R.id.section_from, String.valueOf(sectionFrom));
                                if (sectionFrom == sectionTo) {
                                    views.setViewVisibility(R.id.section_to, View.INVISIBLE);
                                    // The single-section tip string takes one format argument; the
                                    // range form below takes two.
                                    views.setTextViewText(R.id.plan_widgets_tip,
                                            context.getString(
                                                    R.string.plan_no_subject_single,
                                                    lessons.getDisplayedSectionFrom()));
                                } else {
                                    views.setViewVisibility(R.id.section_to, View.VISIBLE);
                                    views.setTextViewText(R.id.section_to, String.valueOf(sectionTo));
                                    views.setTextViewText(R.id.plan_widgets_tip,
                                            context.getString(R.string.plan_no_subject,
                                                    lessons.getDisplayedSectionFrom(),
                                                    lessons.getDisplayedSectionTo()));
                                }

                            }
                            linkButtonForSubject(context, views);
                        }

                        // Runs for the normal, no-subject and no-more layouts alike.
                        views.setOnClickPendingIntent(R.id.cinfo, AppWidgetUtils.pendingIntentForSubject(context));
                        views.setTextViewText(R.id.week_label, weekLabel);

                        // Each update builds a fresh RemoteViews, so a button left unbound here
                        // has no click action, e.g. no prev when the shown range starts at section
                        // 1.
                        if (lessons.getDisplayedSectionFrom() > 1) {
                            views.setOnClickPendingIntent(R.id.btn_prev, pendingIntentForNav(context, lessons, false));
                        }
                        // Next stays active while later lessons exist or a subject is shown, so a
                        // forward click can still reach the no-more layout.
                        if (lessons.countForNextExcludeCurrent() > 0 || lessons.hasDisplayedSubject()) {
                            views.setOnClickPendingIntent(R.id.btn_next, pendingIntentForNav(context, lessons, true));
                        }
                    }
                }
            }
        }
        return views;
    }

    /**
     * 跳转到课表页面的无课提示按钮点击事件绑定
     *
     * @param context context
     * @param views   remoteviews
     */
    private void linkButtonForSubject(Context context, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.plan_widgets_tip, AppWidgetUtils.pendingIntentForSubject(context));
    }

    private PendingIntent pendingIntentForNav(Context context, LessonsOfToday lessons, boolean isForNext) {
        // An explicit broadcast to this subclass, so the click comes back to its own onReceive and
        // updateWidgets. Only isForNext, sectionFrom and sectionTo are read back in
        // createRemoteViews.
        Intent navIntent = new Intent("com.zenlebex.youjia.action.PLAN_APPWIDGET_CLICK");
        navIntent.setClassName(context, getClass().getName());
        navIntent.putExtra("countInDay", lessons.count());
        navIntent.putExtra("countForNext", lessons.countForNextExcludeCurrent());
        navIntent.putExtra("countForPrev", lessons.countForPrev());
        navIntent.putExtra("isForNext", isForNext);
        navIntent.putExtra("sectionFrom", lessons.getDisplayedSectionFrom());
        navIntent.putExtra("sectionTo", lessons.getDisplayedSectionTo());
        // Request codes 0 and 1 keep the next and prev PendingIntents apart. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one, so the latest shown range wins. Intents for
        // different subclasses differ by component, so each subclass keeps its own pair.
        return PendingIntent.getBroadcast(context, isForNext ? 0 : 1, navIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
