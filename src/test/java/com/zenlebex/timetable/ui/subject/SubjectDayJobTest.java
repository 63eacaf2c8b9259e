package com.zenlebex.timetable.ui.subject;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.util.FileUtils;
import com.zenlebex.timetable.util.IOUtils;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The day timetable, the week table and the backup of courses.json, all from the day screen. */
@RunWith(RobolectricTestRunner.class)
public class SubjectDayJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A user whose term started daysAgo days ago (negative: not yet started). */
    public static void login(Application app, int daysAgo, boolean freshMan) throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        app.getSharedPreferences("youjia-login", 0).edit().putBoolean("entered", true)
                .putString("userSelectedStartDay", day).putBoolean("noAccountFreshMan", freshMan).commit();
        Field f = BaseLogin.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    public static Subject subject(String name, int weekday, int from, int to, int flag) {
        Subject s = new Subject();
        s.name = name;
        s.teacherName = "王老师";
        s.location = "A101";
        s.weekday = weekday;
        s.weekFrom = 1;
        s.weekTo = 20;
        s.sectionFrom = from;
        s.sectionTo = to;
        s.oddEvenFlag = flag;
        s.term = 2014152;
        s.sourceFrom = 1;
        return s;
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String tab(Subjectv2Activty a, int page) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0);
        return ((TextView) strip.getChildAt(page).findViewById(R.id.subject_tab_title)).getText().toString();
    }

    private static SubjectDayFragment page(Subjectv2Activty a, int page) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        return (SubjectDayFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, page);
    }

    @Test
    public void opensOnTodayWithTitledTabsAndAddsFromAFreeRow() throws Exception {
        login(app, 14, false);
        final int today = Dates.todayOfWeek();
        Subjects.addSubject(app, subject("高等数学", today, 1, 2, 0));
        Subjectv2Activty a = Robolectric.buildActivity(Subjectv2Activty.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(162, pager.getAdapter().getCount());
        assertEquals(14 + today, pager.getCurrentItem());
        assertEquals("今天·第3周", tab(a, 14 + today));
        assertEquals("上周一·第2周", tab(a, 7));
        assertEquals("下周日·第4周", tab(a, 27));
        assertEquals("第1周·周一", tab(a, 0));
        assertEquals("放假", tab(a, 161));

        final SubjectDayFragment f = page(a, 14 + today);
        until(() -> f._listView.getAdapter() != null);
        assertEquals(View.VISIBLE, f._listView.getVisibility());
        // one row for sections 1-2, then one free row for each of sections 3..12
        assertEquals(11, f._listView.getAdapter().getCount());
        View row = f._listView.getAdapter().getView(0, null, f._listView);
        assertEquals("高等数学", ((TextView) row.findViewById(R.id.name)).getText().toString());
        View free = f._listView.getAdapter().getView(1, null, f._listView);
        free.performClick();
        assertEquals(View.VISIBLE, free.findViewById(R.id.button_add_subject).getVisibility());
        free.performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(SubjectEditorActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("3 " + today + " 3-4", add.getIntExtra("week_from", 0) + " " + add.getIntExtra("weekday", -1) + " "
                + add.getIntExtra("section_from", 0) + "-" + add.getIntExtra("section_to", 0));

        row.performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals("高等数学", ((Subject) details.getParcelableExtra("com.zenlebex.youjia.subject")).name);

        // a day without lessons shows the empty text
        final SubjectDayFragment other = page(a, 14 + (today + 1) % 7);
        until(() -> other._emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, other._emptyView.getVisibility());
        assertEquals(View.GONE, other._listView.getVisibility());
    }

    @Test
    public void showsVacationPagesAndTheNoAccountState() throws Exception {
        login(app, -10, true);
        Subjectv2Activty a = Robolectric.buildActivity(Subjectv2Activty.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(163, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("放假中", tab(a, 0));
        assertEquals("下周一·第1周", tab(a, 1));
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof BeforeStartDayFragment);
        assertTrue(adapter.getItem(162) instanceof AfterEndDayFragment);

        final SubjectDayFragment f = page(a, 1);
        until(() -> f._emptyNoAccountView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, f._emptyNoAccountView.getVisibility());
        f._emptyNoAccountView.findViewById(R.id.btn_click_add).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals("1 0 3", add.getIntExtra("week_from", 0) + " " + add.getIntExtra("weekday", -1) + " " + add.getIntExtra("section_from", 0));
    }

    @Test
    public void countsWeeksFromTheStartDaysWeekAndItsFirstWeekday() throws Exception {
        int sinceSunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        login(app, sinceSunday, false);
        assertEquals(sinceSunday == 0 ? 1 : 2, Login.getLogin(app).weekOfTerm());
        app.getSharedPreferences("youjia-login", 0).edit().putInt("user_selected_first_weekday", 7).commit();
        login(app, sinceSunday, false);
        assertEquals(1, Login.getLogin(app).weekOfTerm());

        login(app, 14, false);
        int today = Dates.todayOfWeek();
        Subjectv2Activty a = Robolectric.buildActivity(Subjectv2Activty.class).setup().get();
        assertEquals(14 + (today + 1) % 7, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("第1周·周日", tab(a, 0));
        assertEquals("上周六·第2周", tab(a, 13));
    }

    @Test
    public void weekTableFromTheMenuShowsTheWeekAndReloadsInPlace() throws Exception {
        login(app, 14, false);
        Subjects.addSubject(app, subject("线性代数", 1, 3, 4, 1));
        Subjects.addSubject(app, subject("大学物理", 2, 1, 2, 2));
        Subjectv2Activty day = Robolectric.buildActivity(Subjectv2Activty.class).setup().get();
        shadowOf(day).clickMenuItem(R.id.menu_weektable);
        Intent intent = shadowOf(day).getNextStartedActivity();
        assertEquals(3, intent.getIntExtra("week_of_term", 0));
        WeekTermTableActivity a = Robolectric.buildActivity(WeekTermTableActivity.class, intent).setup().get();
        final LinearLayout body = (LinearLayout) a.findViewById(R.id.table_body);
        until(() -> body.getChildCount() > 1);
        // the section column, then seven day columns each with its divider; week 3 is odd
        assertEquals(15, body.getChildCount());
        assertEquals("[线性代数]", names(body));

        Subjects.addSubject(app, subject("英语", 4, 5, 6, 0));
        until(() -> names(body).contains("英语"));
        assertEquals(15, body.getChildCount());
        assertEquals("[线性代数, 英语]", names(body));
    }

    private static String names(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return "[" + (sb.length() > 0 ? sb.substring(2) : "") + "]";
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.hasOnClickListeners()) sb.append(", ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    @Test
    public void backsUpToCoursesJsonAndRestores() throws Exception {
        login(app, 14, false);
        FileUtils.getExternalDocumentFile("courses.json").delete();
        Subjects.addSubject(app, subject("高等数学", 0, 1, 2, 0));
        Subjects.addSubject(app, subject("高等数学", 3, 5, 6, 1));
        Subjectv2Activty a = Robolectric.buildActivity(Subjectv2Activty.class).setup().get();

        shadowOf(a).clickMenuItem(R.id.action_restore_subjects);
        assertEquals("备份文件不存在", ShadowToast.getTextOfLatestToast());

        shadowOf(a).clickMenuItem(R.id.action_backup_subjects);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(FileUtils.getExternalDocumentFile("courses.json").length() > 0);

        Subjects.deleteAll(app);
        shadowOf(a).clickMenuItem(R.id.action_restore_subjects);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        List<Subject> back = Subjects.getSubjectsByName(app, "高等数学");
        assertEquals(2, back.size());
        Subject s = back.get(1);
        assertEquals("王老师 A101 3 5-6 1-20 1", s.teacherName + " " + s.location + " " + s.weekday + " " + s.sectionFrom + "-"
                + s.sectionTo + " " + s.weekFrom + "-" + s.weekTo + " " + s.oddEvenFlag);

        IOUtils.writeFile(FileUtils.getExternalDocumentFile("courses.json"), "[{\"name\":");
        shadowOf(a).clickMenuItem(R.id.action_restore_subjects);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        FileUtils.getExternalDocumentFile("courses.json").delete();
    }
}
