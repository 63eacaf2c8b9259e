/*
 * Robolectric tests of the reminder chain. Subjects and exams are stored, AlarmIntentService is
 * run by hand, and the alarms it sets are fired through the shadow AlarmManager to check
 * notifications, ringer mode and the next alarm. setUp gives each test a term that began a week
 * ago, fresh singletons and a two-section timetable (08:00–08:45, 08:55–09:40). runServices lets
 * queued work run and then handles the queued service intents synchronously; alarm finds a
 * scheduled alarm by substrings of its intent URI; fire delivers it and drains the main looper.
 * Settings change between fires, so each fire sees the settings of that moment.
 */
package com.zenlebex.timetable.service;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import com.zenlebex.timetable.model.Alarm;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.model.LoginBase;
import com.zenlebex.timetable.model.SectionTime;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.model.TimeTable;
import com.zenlebex.timetable.provider.Alarms;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.provider.TimetableDatabaseHelper;
import com.zenlebex.timetable.util.USettings;
import com.zenlebex.youjia.TestProcess;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Class and exam reminders, class silent mode, tomorrow's lessons at 22:00 and re-arming after boot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private Login login;
    private int today;

    @Before
    public void setUp() throws Exception {
        // A term start one week back, combined with the helper's weeks 1-20, puts today and the
        // next days inside the term.
        app.getSharedPreferences("youjia-login", 0).edit().putBoolean("entered", true)
                .putString("userSelectedStartDay", Dates.formatDate(new Date(System.currentTimeMillis() - 7 * DAY))).commit();
        // Dropping the cached login and database helper makes getLogin read the prefs just written
        // instead of state left by an earlier test.
        TestProcess.drop(BaseLogin.class, TimetableDatabaseHelper.class);
        login = Login.getLogin(app);
        // Section starts are 480 and 535 minutes after midnight and the first section ends at 525.
        // The expected trigger times below are built from these numbers.
        login.selectTimeTable(TimeTable.createTimeTable("t", null, asList(new SectionTime(1, "08:00", "08:45"),
                new SectionTime(2, "08:55", "09:40"))));
        today = Dates.todayOfWeek();
    }

    @After
    public void tearDown() throws Exception {
        // These static caches live as long as the JVM, so one test's boot or shutdown times would
        // reach the next. -1 is written back through reflection.
        for (String name : new String[]{"lastBootTime", "lastShutdownTime"}) { // process-wide caches
            Field f = LoginBase.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, -1L);
        }
    }

    @Test
    public void classReminderIsSetPostedWhenItFiresAndTheNextIsSet() throws Exception {
        Subjects.addSubject(app, subject("高数", (today + 1) % 7, 1, 2));
        Subjects.addSubject(app, subject("英语", (today + 2) % 7, 1, 1));
        runServices(); // the subject provider's debounced refresh starts the service
        ScheduledAlarm a = alarm("youjia.SUBJECT_ALARM");
        // The default lead is 15 minutes: tomorrow's midnight plus 480 − 15 = 465 minutes, which
        // is 07:45.
        assertEquals(Dates.zeroTimeOfToday() + DAY + (480 - 15) * 60000L, a.triggerAtTime);
        fire(a);
        Notification n = shadowOf(nm).getNotification(200 + 1);
        assertEquals("你有1节课快开始了", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("高数", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("地点: A101,上课时间: 08:00", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertNotNull(n.getSmallIcon()); // the platform drops notifications without one
        // Handling the fired alarm starts the service again, and it chains to the next lesson: 英语
        // two days ahead, again at 07:45.
        runServices();
        assertEquals(Dates.zeroTimeOfToday() + 2 * DAY + (480 - 15) * 60000L, alarm("youjia.SUBJECT_ALARM").triggerAtTime);
    }

    @Test
    public void classReminderRules() throws Exception {
        USettings.editor(app).putString("pref_global_subject_ahead", "30").putBoolean("pref_use_alarm", false).commit();
        Subjects.addSubject(app, subject("高数", (today + 1) % 7, 2, 2));
        runServices();
        ScheduledAlarm a = alarm("youjia.SUBJECT_ALARM");
        // Section 2 starts at 535 minutes, so the trigger is 535 − 30 = 505 minutes, 08:25
        // tomorrow.
        assertEquals(Dates.zeroTimeOfToday() + DAY + (535 - 30) * 60000L, a.triggerAtTime);
        fire(a); // reminders off: nothing posted, the alarm chain goes on
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertNotNull(shadowOf(app).getNextStartedService());
        // a reminder delivered more than 30 minutes late is dropped, one less late is posted
        USettings.editor(app).putBoolean("pref_use_alarm", true).commit();
        // This is a lesson today at 08:00 whose alarm time is moved to now minus late minutes, as
        // if it were delivered late. The loop expects 31 minutes to post nothing and 29 to add the
        // first notification.
        Subject s = subject("英语", today, 1, 1);
        s.minutesToNxtLessonFromTodayZeroTime = 480;
        for (int late : new int[]{31, 29}) {
            Alarm old = s.createAlarm(0);
            old.setTime(System.currentTimeMillis() - late * 60000L);
            Alarms.setAlert(app, old, "com.zenlebex.youjia.SUBJECT_ALARM");
            fire(alarm("youjia.SUBJECT_ALARM"));
            assertEquals(late == 31 ? 0 : 1, shadowOf(nm).getAllNotifications().size());
        }
    }

    @Test
    public void classSilentModeDuringTheLesson() throws Exception {
        // In the assertions below, mode "1" gives vibrate and mode "0" gives silent.
        USettings.editor(app).putBoolean("pref_enable_class_silent", true).putString("pref_class_silent_mode", "1").commit();
        Subjects.addSubject(app, subject("高数", (today + 1) % 7, 1, 2));
        runServices();
        long day = Dates.zeroTimeOfToday() + DAY;
        // Each section gets a BE_SILENT at its start and a CANCEL_SILENT one second before its
        // end, told apart by "section=N" in the intent URI. The times are 480 minutes, 525 minutes
        // − 1000 ms, and 535 minutes.
        assertEquals(day + 480 * 60000L, alarm("BE_SILENT", "section=1").triggerAtTime);
        assertEquals(day + 525 * 60000L - 1000, alarm("CANCEL_SILENT", "section=1").triggerAtTime);
        assertEquals(day + 535 * 60000L, alarm("BE_SILENT", "section=2").triggerAtTime);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        fire(alarm("BE_SILENT", "section=1"));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        fire(alarm("CANCEL_SILENT", "section=1"));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // The mode is read when the alarm fires, so switching to "0" before section 2 gives silent
        // rather than vibrate.
        USettings.editor(app).putString("pref_class_silent_mode", "0").commit();
        fire(alarm("BE_SILENT", "section=2"));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // With class silent turned off, the cancel alarm leaves the ringer as it is, so it stays
        // silent.
        USettings.editor(app).putBoolean("pref_enable_class_silent", false).commit();
        fire(alarm("CANCEL_SILENT", "section=2"));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void examRemindersTheEveningBeforeEachExamDay() throws Exception {
        TimetableDatabaseHelper db = TimetableDatabaseHelper.getHelper(app);
        // Exams fall 1, 2, 2, 3 and 0 days ahead; the two on day 2 share one reminder.
        Exam[] exams = {exam("高数", 1), exam("英语", 2), exam("物理", 2), exam("化学", 3), exam("体育", 0)};
        for (Exam e : exams) {
            db.insertExam(e);
        }
        AlarmIntentService.startActionExam(app, -1); // as after an exam import
        runServices();
        fire(alarm("EXAM_ALARM")); // tomorrow's exam: this evening, or now if that is past
        Notification n = shadowOf(nm).getNotification(exams[0]._id);
        assertEquals("你有1场考试快到了", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("高数", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.getSmallIcon());
        runServices();
        ScheduledAlarm a = alarm("EXAM_ALARM");
        // The next reminder is at 20:00 on the evening before the day-2 exams. That day's
        // midnight, found by formatting and re-parsing the date, minus 4 hours gives the time.
        assertEquals(Dates.parseDate(Dates.formatDate(new Date(System.currentTimeMillis() + 2 * DAY))).getTime() - 4 * 3600000L, a.triggerAtTime);
        fire(a);
        n = shadowOf(nm).getNotification(exams[1]._id);
        assertEquals("你有2场考试快到了", n.extras.getString(Notification.EXTRA_TITLE));
        // Exams on the same day share one notification, with one "name: location" line per exam.
        assertEquals("英语: A101,物理: A101", TextUtils.join(",", n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        runServices();
        // With exam reminders off, the fired alarm posts nothing, so the count stays at the two
        // earlier notifications. The following run sets no further exam alarm, even though 化学 is
        // still ahead.
        USettings.editor(app).putBoolean("pref_enable_alarm_for_exam", false).commit();
        fire(alarm("EXAM_ALARM"));
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        runServices();
        assertNull(alarm("EXAM_ALARM"));
    }

    @Test
    public void tomorrowsLessonsAt22() throws Exception {
        USettings.editor(app).putBoolean("pref_subjects_tomorrow_alarm", true).commit();
        Subjects.addSubject(app, subject("高数", (today + 1) % 7, 2, 2));
        // Tomorrow holds 英语 (section 1) and 高数 (section 2); 物理 today and 化学 the day after must not
        // appear.
        Subjects.addSubject(app, subject("英语", (today + 1) % 7, 1, 1));
        Subjects.addSubject(app, subject("物理", today, 1, 1));
        Subjects.addSubject(app, subject("化学", (today + 2) % 7, 1, 1));
        AlarmIntentService.startActionSchedule(app);
        runServices();
        ScheduledAlarm a = alarm("action.TOMORROW_SUBJECT_ALARM");
        // Both sides are cut to whole minutes, so only the minute of 22:00 is compared.
        assertEquals(minute(Dates.zeroTimeOfToday() + 22 * 3600000L), minute(a.triggerAtTime));
        fire(a); // dropped when run after 22:30
        runServices();
        a = alarm("action.TOMORROW_SUBJECT_ALARM");
        assertEquals(minute(Dates.zeroTimeOfToday() + DAY + 22 * 3600000L), minute(a.triggerAtTime));
        // This clears whatever the first fire may have posted, so the lookup below sees only the
        // second fire's notification.
        nm.cancelAll();
        fire(a);
        Notification n = shadowOf(nm).getNotification(200);
        assertEquals("你有2节课快开始了", n.extras.getString(Notification.EXTRA_TITLE));
        // Lines come in section order, 英语 before 高数, and the summary shows the first section's
        // start.
        assertEquals("英语: A101,高数: A101", TextUtils.join(",", n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertEquals("上课时间: 08:00", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        nm.cancelAll();
        USettings.editor(app).putBoolean("pref_subjects_tomorrow_alarm", false).commit();
        runServices();
        fire(alarm("action.TOMORROW_SUBJECT_ALARM"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertNotNull(shadowOf(app).getNextStartedService()); // set again for the next day
    }

    @Test
    public void alarmsAreSetAgainAfterReboot() throws Exception {
        Subjects.addSubject(app, subject("高数", (today + 1) % 7, 1, 1));
        TimetableDatabaseHelper.getHelper(app).insertExam(exam("英语", 2));
        runServices();
        // The shutdown broadcast clears the flag that records that alarms have been set.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(getMainLooper()).idle();
        assertFalse(Login.isAlarmHasBeenSet(app));
        // Cancelling every scheduled alarm mimics their loss across a reboot.
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            am.cancel(a.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runServices();
        // After the boot broadcast the flag is set again, a last_boot time is stored, and all five
        // alarm kinds are scheduled again.
        assertTrue(Login.isAlarmHasBeenSet(app));
        assertTrue(app.getSharedPreferences("youjia-login", 0).getLong("last_boot", 0) > 0);
        for (String action : new String[]{"SUBJECT_ALARM", "EXAM_ALARM", "TOMORROW_SUBJECT_ALARM", "BE_SILENT", "CANCEL_SILENT"}) {
            assertNotNull(action, alarm(action));
        }
    }

    private static long minute(long millis) {
        // For example, 22:00:37.5 becomes 22:00:00.000.
        return millis / 60000 * 60000;
    }

    private static Exam exam(String name, int inDays) {
        // fastjson accepts the unquoted keys and single quotes. The name goes in unescaped, so it
        // must hold no quote. The date is the calendar day inDays from now.
        return new Exam(JSON.parseObject("{cname:'" + name + "',location:'A101',startTime:'09:00',date:'"
                + Dates.formatDate(new Date(System.currentTimeMillis() + inDays * DAY)) + "'}"));
    }

    /**
     * This builds an every-week subject in A101 across weeks 1-20; the week flag keeps its
     * default.
     */
    public static Subject subject(String name, int weekday, int from, int to) {
        Subject s = new Subject();
        s.name = name;
        s.location = "A101";
        s.weekday = weekday;
        s.weekFrom = 1;
        s.weekTo = 20;
        s.sectionFrom = from;
        s.sectionTo = to;
        return s;
    }

    /** Runs the services the app started, as the system would. */
    private void runServices() throws InterruptedException {
        // Thirty rounds of 100 ms of looper time, each with a 10 ms real sleep, give delayed posts
        // about 3 s of simulated time and give background threads real time to queue their work.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Intent i;
        // Only AlarmIntentService intents are run, directly on this thread, so their effects are
        // in place on return; other started services are dropped. The loop runs until the queue is
        // empty, so services started during handling also run.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(AlarmIntentService.class.getName())) {
                Robolectric.buildService(AlarmIntentService.class, i).create().get().onHandleIntent(i);
            }
        }
    }

    /** The scheduled alarm whose intent holds all the parts, or null. */
    private ScheduledAlarm alarm(String... parts) {
        // The first match in the shadow's order wins, for example alarm("BE_SILENT", "section=1").
        // With no parts, every alarm matches.
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            String uri = shadowOf(a.operation).getSavedIntent().toUri(0);
            boolean all = true;
            for (String part : parts) {
                all &= uri.contains(part);
            }
            if (all) {
                return a;
            }
        }
        return null;
    }

    private void fire(ScheduledAlarm a) {
        shadowOf(am).fireAlarm(a);
        // Idling the main looper delivers the fired alarm's intent before the test goes on.
        shadowOf(getMainLooper()).idle();
    }
}
