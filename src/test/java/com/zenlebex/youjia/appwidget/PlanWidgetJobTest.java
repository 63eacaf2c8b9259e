/*
 * Drives the two home-screen lesson widget sizes through Robolectric's widget manager as the
 * login, timetable and subjects change underneath them. The single test starts from a dropped
 * login singleton, then rewrites the login preferences and drops it again through the login
 * helper, so each stage reads fresh state. Between steps the main looper is idled, so the
 * broadcasts, clicks and widget updates queued there run before the views are read. The nested
 * shadow sends whole-provider updates to each widget id, which lets the app's updates reach the
 * widgets made here.
 */
package com.zenlebex.youjia.appwidget;

import static android.os.Looper.getMainLooper;
import static com.zenlebex.timetable.service.ReminderJobTest.subject;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.SectionTime;
import com.zenlebex.timetable.model.TimeTable;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.service.AlarmIntentService;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestProcess;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.ui.account.TimeTableListActivity;
import com.zenlebex.youjia.util.BroadcastMaster;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen lesson widget: its states, its previous/next buttons and its updates. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlanWidgetJobTest.ShadowUpdateByProvider.class)
public class PlanWidgetJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));

    /** Robolectric leaves updateAppWidget(ComponentName, ...) out; it updates that provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowUpdateByProvider extends ShadowAppWidgetManager {
        /**
         * The update by provider becomes an update of the ids Robolectric holds for that provider,
         * so widgets made with createWidget see it.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetFollowsLoginTimetableSubjectsAndButtons() throws Exception {
        // Clears the cached login, so the widget first sees a login with nothing stored yet and
        // shows its login prompt.
        TestProcess.drop(BaseLogin.class);
        // Without this, each update would be applied onto the views already inflated, and a change
        // of layout (login prompt to lesson plan) would not show in getViewFor.
        awm.setAlwaysRecreateViewsDuringUpdate(true);
        int w1 = awm.createWidget(PlanWidget4x1Provider.class, R.layout.plan_widget_login);
        int w2 = awm.createWidget(PlanWidget4x2Provider.class, R.layout.plan_widget_login);
        assertEquals("登录后显示今天的课程", text(w1, R.id.btn_go_login));
        click(w1, R.id.btn_go_login);
        assertEquals(com.zenlebex.timetable.app.TimeTableApp.appConfig().loginActivity().getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A term that began seven days ago, with no timetable chosen yet, gives the
        // timetable-error state.
        login(-7);
        BroadcastMaster.notifyLoginIn(app);
        shadowOf(getMainLooper()).idle();
        assertEquals("作息时间未设置或不完整，点击设置", text(w1, R.id.tip_timetable_error));
        click(w1, R.id.tip_timetable_error);
        assertEquals(TimeTableListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The same click also starts the alarm service; the started-service queue is separate from
        // the activity queue.
        assertEquals(AlarmIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // section 1 lasts all day, so it is always the current one
        Login.getLogin(app).selectTimeTable(TimeTable.createTimeTable("t", null, asList(new SectionTime(1, "00:00", "24:00"),
                new SectionTime(2, "24:00", "24:10"), new SectionTime(3, "24:10", "24:20"),
                new SectionTime(4, "24:20", "24:30"), new SectionTime(5, "24:30", "24:40"))));
        shadowOf(getMainLooper()).idle();
        // The label comes from the same login the widget reads, so the check holds whatever the
        // current week is.
        String week = Subjects.getWeekLabel(Login.getLogin(app).weekOfTerm());
        assertEquals("今天没有课", text(w1, R.id.plan_widgets_tip));
        assertEquals(week, text(w2, R.id.week_label));

        // The first two subjects fall on today: one in section 1, one spanning sections 4 to 5.
        // The third is on another day, so sections 2 to 3 stay free today.
        int today = Dates.todayOfWeek();
        Subjects.addSubject(app, subject("高数", today, 1, 1));
        Subjects.addSubject(app, subject("英语", today, 4, 5));
        Subjects.addSubject(app, subject("物理", (today + 1) % 7, 2, 2));
        shadowOf(getMainLooper()).idle();
        // The location view carries the room, two spaces and the lesson's time range, as in "A101
        // 00:00-24:00".
        assertEquals("1 高数 A101  00:00-24:00 " + week, lesson(w1));
        assertEquals(View.INVISIBLE, view(w1, R.id.section_to).getVisibility());
        click(w1, R.id.btn_prev); // nothing before section 1
        assertEquals("1 高数 A101  00:00-24:00 " + week, lesson(w1));
        click(w1, R.id.btn_next);
        // Stepping forward from section 1 lands on the free gap, whose first and last sections
        // fill the from/to views.
        assertEquals("2-3 第2-3节没有课", text(w1, R.id.section_from) + "-" + text(w1, R.id.section_to) + " " + text(w1, R.id.plan_widgets_tip));
        click(w1, R.id.btn_next);
        assertEquals("4 英语 A101  24:20-24:40 " + week, lesson(w1));
        assertEquals("5", text(w1, R.id.section_to));
        click(w1, R.id.btn_next);
        assertEquals("今天后面没有课了", text(w1, R.id.plan_widgets_tip));
        click(w1, R.id.btn_prev);
        assertEquals("4 英语 A101  24:20-24:40 " + week, lesson(w1));
        // The taps went to w1 only; w2 keeps showing the current lesson.
        assertEquals("1 高数", text(w2, R.id.section_from) + " " + text(w2, R.id.cname)); // the other size keeps its own view

        // A clock change sets the widget back to the lesson now under way, dropping the position
        // the buttons had moved to.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(getMainLooper()).idle();
        assertEquals("1 高数 A101  00:00-24:00 " + week, lesson(w1));

        // A term starting three days from now puts the login on holiday, which shows the vacation
        // tip.
        login(3);
        BroadcastMaster.notifyLoginIn(app);
        shadowOf(getMainLooper()).idle();
        assertEquals("放假中，点击查看课表", text(w2, R.id.tip_vacation));
    }

    private void login(int startInDays) throws Exception {
        // The start day is today shifted by whole days; 86400000L keeps the product in long, for
        // example 3 days gives 259200000 ms. commit writes before returning, so the drop below
        // makes the next read see these values.
        app.getSharedPreferences("youjia-login", 0).edit().putBoolean("entered", true)
                .putString("userSelectedStartDay", Dates.formatDate(new Date(System.currentTimeMillis() + startInDays * 86400000L))).commit();
        TestProcess.drop(BaseLogin.class);
    }

    private View view(int widget, int id) {
        return awm.getViewFor(widget).findViewById(id);
    }

    private String text(int widget, int id) {
        return ((TextView) view(widget, id)).getText().toString();
    }

    private String lesson(int widget) {
        return text(widget, R.id.section_from) + " " + text(widget, R.id.cname) + " " + text(widget, R.id.location)
                + " " + text(widget, R.id.week_label);
    }

    /**
     * The click's pending intent is handled on the main looper; idling it lets the widget redraw
     * before the next read.
     */
    private void click(int widget, int id) {
        view(widget, id).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
