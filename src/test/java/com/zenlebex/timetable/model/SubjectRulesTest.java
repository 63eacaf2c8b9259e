/*
 * Robolectric checks of stored subjects and the alarms built from them: a bulk import read back by
 * name, the next-lesson minute count under odd/even weeks and week ranges, the fields of a
 * subject's alarm, and an AES round trip plus a user id that outlives dropping the login
 * singleton. The subject helper's last argument is the week flag: 0 means every week and 1 means
 * odd weeks in these cases.
 */
package com.zenlebex.timetable.model;

import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.login;
import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.subject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.util.SparseArrayCompat;

import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.receiver.NotifyAlarmReceiver;
import com.zenlebex.timetable.util.AES;
import com.zenlebex.youjia.TestProcess;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/** The Subject, Alarm and AES rules that imports, the editor, the subject alarms and the login rest on. */
@RunWith(RobolectricTestRunner.class)
public class SubjectRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void importedSubjectsAllGetRowsAndAreReadByColumnName() throws Exception {
        login(app, 14, false);
        Subject a = subject("高数", 0, 1, 2, 0), b = subject("英语", 2, 3, 4, 1);
        a.setColor(0xff57caff);
        assertEquals(2, Subjects.bulkAddSubject(app, Arrays.asList(a, b)));
        assertEquals(2, Subjects.getAllSubjects(app).size());
        Map<String, Subject> map = Subjects.subjectsMap(app);
        // Reading back 英语's teacher and weekFrom checks values taken from the stored row by column
        // name.
        assertEquals("王老师", map.get("英语").teacherName);
        assertEquals(0, map.get("英语").weekFrom);
        Subject stored = Subjects.getSubjectsByName(app, "高数").get(0);
        // The colour set on a survives storage as the full ARGB int.
        assertTrue(stored.isOld());
        assertEquals(0xff57caff, stored.getColor());
    }

    @Test
    public void nextLessonHonoursOddWeeksAndMakesTheAlarm() throws Exception {
        SparseArrayCompat<SectionTime> times = new SparseArrayCompat<>();
        times.put(1, new SectionTime(1, "08:00", "08:45"));
        times.put(2, new SectionTime(2, "08:55", "09:40"));
        // When today is index 6, tomorrow wraps to 0 and falls in the next week, so week 3 is used
        // to keep tomorrow in even week 4. Any other day uses week 4 directly.
        int today = Dates.todayOfWeek(), tomorrow = (today + 1) % 7;
        int week = today == 6 ? 3 : 4; // tomorrow lies in an even week
        Subject odd = subject("物理", tomorrow, 1, 2, 1), every = subject("化学", tomorrow, 1, 2, 0);
        odd._id = 7;
        odd.calcNextLessonTime(week, today, times);
        every.calcNextLessonTime(week, today, times);
        // The odd-week lesson skips tomorrow's even week and lands seven days later: 8 × 1440 +
        // 480 (08:00) = 12000 minutes. The every-week lesson is tomorrow: 1440 + 480 = 1920.
        assertEquals(8 * 1440 + 480, odd.minutesToNxtLessonFromTodayZeroTime);
        assertEquals(1440 + 480, every.minutesToNxtLessonFromTodayZeroTime);
        // With weekTo 2 the range ends before the current week, so no lesson is left and the count
        // becomes -1.
        every.weekTo = 2;
        every.calcNextLessonTime(week, today, times);
        assertEquals(-1, every.minutesToNxtLessonFromTodayZeroTime);

        // The alarm's event is today's midnight plus the lesson minutes, and it fires 15 minutes
        // earlier. It copies _id 7 and sectionTo 2, and its label parses back to the name and the
        // first section's start time.
        Alarm alarm = odd.createAlarm(15);
        assertEquals(Dates.zeroTimeOfToday() + (8 * 1440 + 480) * 60000L, alarm.eventTime);
        assertEquals(alarm.eventTime - 15 * 60000L, alarm.getTime());
        assertEquals(7, alarm.targetId);
        assertEquals(1, alarm.targetType);
        assertEquals(2, alarm.timeTo);
        EventInfo info = NotifyAlarmReceiver.parseEventInfos(alarm.label).get(0);
        assertEquals("物理", info.text);
        assertEquals("上课时间: 08:00", info.timeWithLabel().toString());
    }

    @Test
    public void userIdSurvivesARestart() throws Exception {
        assertEquals("密码1234", AES.decrypt(AES.encrypt("密码1234")));
        login(app, 14, false);
        Login.getLogin(app).setUserid("2012211234");
        // Dropping the cached login forces the next getLogin to rebuild from storage, as after a
        // process restart.
        TestProcess.drop(BaseLogin.class);
        assertEquals("2012211234", Login.getLogin(app).getUserid());
    }
}
