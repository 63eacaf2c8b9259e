/*
 * Robolectric tests for the day timetable pager in Subjectv2Activty, the week table it opens, and
 * the courses.json backup and restore in its menu. login writes the term start day and flags into
 * the "youjia-login" preferences, and subject builds a fully filled lesson to insert through
 * Subjects. tab and page reach into the sliding tab strip and the ViewPager adapter to read labels
 * and fragments, and names walks a view tree for clickable texts. The tests show a day page's
 * index as 7 × (week − 1) + weekday when the term has started, with weekday 0 being the first day
 * of the week.
 */
package com.zenlebex.timetable.ui.subject;

import static com.zenlebex.youjia.TestLooper.settle;
import static com.zenlebex.youjia.TestLooper.slowChanges;
import static com.zenlebex.youjia.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.util.FileUtils;
import com.zenlebex.timetable.util.IOUtils;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestProcess;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The day timetable, and the week table and courses.json backup of its menu. */
@RunWith(RobolectricTestRunner.class)
public class SubjectDayJobTest {
    /**
     * The Robolectric application whose preferences and provider the tests write to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A user whose term started daysAgo days ago (negative: not yet). */
    public static void login(Application app, int daysAgo, boolean freshMan) throws Exception {
        // The L suffix makes the product a long. As an int, 25 days would already overflow,
        // because 25 × 86400000 = 2,160,000,000. A negative daysAgo gives a day in the future.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        // commit writes the preferences synchronously, so they are in place before the activity or
        // Login reads them. Mode 0 is private.
        app.getSharedPreferences("youjia-login", 0).edit().putBoolean("entered", true)
                .putString("userSelectedStartDay", day).putBoolean("noAccountFreshMan", freshMan).commit();
        // Runs after the commit. The week-count test calls login again after changing preferences
        // and expects Login.getLogin to see the new values.
        TestProcess.drop(BaseLogin.class);
    }

    /**
     * A lesson held in weeks 1 to 20 of term 2014152 with a fixed teacher and room. flag is stored
     * as oddEvenFlag.
     */
    public static Subject subject(String name, int weekday, int from, int to, int flag) {
        Subject s = new Subject();
        s.name = name;
        s.teacherName = "王老师";
        s.location = "A101";
        s.weekday = weekday;
        // sourceFrom is 1 here. The detail test sets it to 0 on the lesson it expects the next
        // import to replace.
        s.weekFrom = s.sourceFrom = 1;
        s.weekTo = 20;
        s.sectionFrom = from;
        s.sectionTo = to;
        s.oddEvenFlag = flag;
        s.term = 2014152;
        return s;
    }

    /**
     * Formats weekday, sections and weeks as "weekday from-to weekFrom-weekTo" for compact
     * assertions.
     */
    static String when(Subject s) {
        return s.weekday + " " + s.sectionFrom + "-" + s.sectionTo + " " + s.weekFrom + "-" + s.weekTo;
    }

    private static String tab(Subjectv2Activty a, int page) {
        // The first child of the sliding tabs view is the strip that holds one tab view per page.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0);
        return ((TextView) strip.getChildAt(page).findViewById(R.id.subject_tab_title)).getText().toString();
    }

    private static SubjectDayFragment page(Subjectv2Activty a, int page) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // instantiateItem returns the fragment the pager already made for that position, or
        // creates it.
        return (SubjectDayFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, page);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTodayWithTitledTabsAndAddsFromAFreeRow() throws Exception {
        // The term started 14 days ago, so today falls in week 3.
        login(app, 14, false);
        final int today = Dates.todayOfWeek();
        Subjects.addSubject(app, subject("高等数学", today, 1, 2, 0));
        Subjectv2Activty a = Robolectric.buildActivity(Subjectv2Activty.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // 162 pages: the test shows day pages 0 to 160 followed by a vacation page at 161.
        assertEquals(162, pager.getAdapter().getCount());
        // The pager opens on today: two full weeks, 14 pages, then today's weekday.
        assertEquals(14 + today, pager.getCurrentItem());
        assertEquals("今天·第3周", tab(a, 14 + today));
        // Labels are relative to week 3. Page 7 is Monday of week 2 ("last Monday"), and page 27
        // is Sunday of week 4 ("next Sunday").
        assertEquals("第1周·周一 上周一·第2周 下周日·第4周 放假", tab(a, 0) + " " + tab(a, 7) + " " + tab(a, 27) + " " + tab(a, 161));

        final SubjectDayFragment f = page(a, 14 + today);
        waitFor(() -> f._listView.getAdapter() != null);
        // sections 1-2, then a free row for each of sections 3..12
        assertEquals(11, f._listView.getAdapter().getCount());
        View row = f._listView.getAdapter().getView(0, null, f._listView);
        assertEquals("高等数学 1-2节", text(row, R.id.name) + " " + text(row, R.id.time));
        View free = f._listView.getAdapter().getView(1, null, f._listView);
        // The first tap on a free row only reveals its add button; the second tap starts the
        // editor.
        free.performClick();
        assertEquals(View.VISIBLE, free.findViewById(R.id.button_add_subject).getVisibility());
        free.performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(SubjectEditorActivity.class.getName(), add.getComponent().getClassName());
        // The editor gets week 3, today's weekday, and the two-section pair 3-4 that starts at the
        // tapped free section 3.
        assertEquals("3 " + today + " 3-4", add.getIntExtra("week_from", 0) + " " + add.getIntExtra("weekday", -1) + " "
                + add.getIntExtra("section_from", 0) + "-" + add.getIntExtra("section_to", 0));
        // Tapping a lesson row opens its details with the Subject as a Parcelable extra.
        row.performClick();
        assertEquals("高等数学", ((Subject) shadowOf(a).getNextStartedActivity().getParcelableExtra("com.zenlebex.youjia.subject")).name);

        // (today + 1) % 7 wraps around. With today at 6, the page is 14, Monday of week 3, which
        // still has no lessons.
        final SubjectDayFragment other = page(a, 14 + (today + 1) % 7);
        waitFor(() -> other._emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, other._listView.getVisibility());

        // An edit notifies twice; the page shows it in place.
        settle();
        // settle runs pending work first, so only the update below is observed on the subject URI.
        slowChanges(Subject.CONTENT_URI);
        Subject s = Subjects.getSubjectsByName(app, "高等数学").get(0);
        s.name = "线性代数";
        Subjects.updateSubject(app, s);
        // The same fragment's adapter shows the new name without a new page being made.
        assertTrue(waitFor(() -> "线性代数".equals(text(f._listView.getAdapter().getView(0, null, f._listView), R.id.name))));
    }

    @Test
    public void showsVacationPagesAndTheNoAccountState() throws Exception {
        // The term starts in 10 days, and the user is a fresh student with no account.
        login(app, -10, true);
        Subjectv2Activty a = Robolectric.buildActivity(Subjectv2Activty.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // 163 pages: the same day pages plus a page before the start at index 0.
        assertEquals(163, pager.getAdapter().getCount());
        // Before the term starts, the pager opens on the vacation page.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("放假中 下周一·第1周", tab(a, 0) + " " + tab(a, 1));
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof BeforeStartDayFragment);
        // getItem builds a new fragment for the position. Only the first and last pages are the
        // before-start and after-end kinds.
        assertTrue(adapter.getItem(162) instanceof AfterEndDayFragment);

        final SubjectDayFragment f = page(a, 1);
        // A fresh student with no lessons sees the no-account empty view instead of the list.
        waitFor(() -> f._emptyNoAccountView.getVisibility() == View.VISIBLE);
        f._emptyNoAccountView.findViewById(R.id.btn_click_add).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        // Adding from page 1 prefills week 1, Monday and section 3.
        assertEquals("1 0 3", add.getIntExtra("week_from", 0) + " " + add.getIntExtra("weekday", -1) + " " + add.getIntExtra("section_from", 0));
        // 添加课程 on the page of week 1, Monday, past the vacation page
        pager.setCurrentItem(1);
        // The menu add uses the page the pager is on, not the vacation page.
        shadowOf(a).clickMenuItem(R.id.menu_add_subject);
        add = shadowOf(a).getNextStartedActivity();
        assertEquals("1 0", add.getIntExtra("week_from", 0) + " " + add.getIntExtra("weekday", -1));
    }

    @Test
    public void countsWeeksFromTheStartDaysWeekAndTimesSectionsByTheTimetable() throws Exception {
        // Ranges from 0 on Sunday to 6 on Saturday, so the start day below is always the most
        // recent Sunday.
        int sinceSunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        login(app, sinceSunday, false);
        // Weeks start on Monday by default. A Sunday start is in week 1, so today is in week 2
        // unless today is that Sunday. On a Wednesday, for example, sinceSunday is 3 and the
        // result is 2.
        assertEquals(sinceSunday == 0 ? 1 : 2, Login.getLogin(app).weekOfTerm());
        // the third section ends before it starts, so the table keeps sections 1 and 2
        app.getSharedPreferences("youjia-login", 0).edit().putInt("user_selected_first_weekday", 7).putString("customer_time_table",
                "[{section:1,start:'08:00',end:'08:45'},{section:2,start:'08:55',end:'09:40'},{section:3,start:'11:00',end:'10:00'}]").commit();
        // Logs in again so that the first-weekday and section-time preferences are read.
        login(app, sinceSunday, false);
        Login login = Login.getLogin(app);
        // With the first weekday set to 7, the start Sunday opens week 1, so today is in week 1 as
        // well.
        assertEquals(1, login.weekOfTerm());
        assertEquals(2, login.maxSection());
        // Sections 1-2 map to 08:00-09:40. Section 3 has no time, so the range 2-3 falls back to
        // section numbers.
        assertEquals("08:00-09:40 2-3节", subject("", 0, 1, 2, 0).classTimeRange(login.getSectionTimeMap()) + " "
                + subject("", 0, 2, 3, 0).classTimeRange(login.getSectionTimeMap()));

        // login leaves user_selected_first_weekday untouched, so weeks still start on Sunday here.
        login(app, 14, false);
        int today = Dates.todayOfWeek();
        Subjectv2Activty a = Robolectric.buildActivity(Subjectv2Activty.class).setup().get();
        // With Sunday as page 0 of each week, today's page is shifted by one. On Monday (today =
        // 0), for example, it is 14 + 1.
        assertEquals(14 + (today + 1) % 7, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        // Page 13 is Saturday of week 2, labelled "last Saturday" because today is in week 3.
        assertEquals("第1周·周日 上周六·第2周", tab(a, 0) + " " + tab(a, 13));
    }

    @Test
    public void weekTableFromTheMenuShowsTheWeekAndReloadsInPlace() throws Exception {
        login(app, 14, false);
        // Flag 1 is held in week 3 and is shown below; flag 2 is not.
        Subjects.addSubject(app, subject("线性代数", 1, 3, 4, 1));
        Subjects.addSubject(app, subject("大学物理", 2, 1, 2, 2));
        Subjectv2Activty day = Robolectric.buildActivity(Subjectv2Activty.class).setup().get();
        shadowOf(day).clickMenuItem(R.id.menu_weektable);
        Intent intent = shadowOf(day).getNextStartedActivity();
        // The week table is opened for the pager's current week, 3.
        assertEquals(3, intent.getIntExtra("week_of_term", 0));
        WeekTermTableActivity a = Robolectric.buildActivity(WeekTermTableActivity.class, intent).setup().get();
        final ViewGroup body = (ViewGroup) a.findViewById(R.id.table_body);
        waitFor(() -> body.getChildCount() > 1);
        // the section column, then seven days with their dividers; week 3 is odd
        assertEquals(15, body.getChildCount());
        assertEquals(", 线性代数", names(body));

        // Adding a lesson while the table is open reloads it in place: the same 15 children, with
        // the new lesson among them.
        Subjects.addSubject(app, subject("英语", 4, 5, 6, 0));
        waitFor(() -> names(body).contains("英语"));
        assertEquals(15, body.getChildCount());
        assertEquals(", 线性代数, 英语", names(body));
    }

    private static String names(View v) {
        // Depth-first: each clickable TextView adds ", " and its text, then the view's children
        // are visited in order.
        String s = v instanceof TextView && v.hasOnClickListeners() ? ", " + ((TextView) v).getText() : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += names(((ViewGroup) v).getChildAt(i));
        return s;
    }

    @Test
    public void backsUpToCoursesJsonAndRestores() throws Exception {
        login(app, 14, false);
        // Deleting the file first makes the restore fail on a missing file, whatever earlier runs
        // left behind.
        File file = FileUtils.getExternalDocumentFile("courses.json");
        file.delete();
        Subjects.addSubject(app, subject("高等数学", 0, 1, 2, 0));
        Subjects.addSubject(app, subject("高等数学", 3, 5, 6, 1));
        Subjectv2Activty a = Robolectric.buildActivity(Subjectv2Activty.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_restore_subjects);
        assertEquals("备份文件不存在", ShadowToast.getTextOfLatestToast());

        shadowOf(a).clickMenuItem(R.id.action_backup_subjects);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Restoring after deleteAll has to bring back both lessons from courses.json.
        Subjects.deleteAll(app);
        shadowOf(a).clickMenuItem(R.id.action_restore_subjects);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        Subject s = Subjects.getSubjectsByName(app, "高等数学").get(1);
        assertEquals(2, Subjects.getAllSubjects(app).size());
        // Every field of the second lesson survives the round trip, including its odd-week flag.
        assertEquals("王老师 A101 3 5-6 1-20 1", s.teacherName + " " + s.location + " " + when(s) + " " + s.oddEvenFlag);

        // A truncated JSON array makes the restore fail with a toast. The file is then deleted so
        // later tests start without a backup.
        IOUtils.writeFile(file, "[{\"name\":");
        shadowOf(a).clickMenuItem(R.id.action_restore_subjects);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        file.delete();
    }
}
