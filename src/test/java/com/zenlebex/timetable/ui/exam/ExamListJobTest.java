/*
 * Tests the exam list and its countdown rows, the detail pager with share, edit and delete, the
 * upgrade of an old database and the countdown view. It also holds static helpers used by
 * ExamEditorJobTest: login, school, exam, texts, started and idle. login writes the term start and
 * first weekday into the login preferences, drops the cached login and both database helpers
 * through TestProcess, and re-enables butterknife's debounced clicks, so each test starts from a
 * known state. texts flattens visible text into a pipe-separated string that assertions match with
 * regular expressions.
 */
package com.zenlebex.timetable.ui.exam;

import static com.zenlebex.youjia.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.provider.TimetableDatabaseHelper;
import com.zenlebex.timetable.provider.TopExamDatabaseHelper;
import com.zenlebex.timetable.ui.edu.GetAcademicAuthInfoActivity;
import com.zenlebex.timetable.widget.ExamDaysCountDownView;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestProcess;
import com.zenlebex.youjia.appwidget.UpdateExamToWidgetService;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.model.School;
import com.zenlebex.youjia.ui.pickschool.PickSchoolV3Activity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

/** The exam list with its countdowns, and the pager of exam details: share, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class ExamListJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocalDate today = LocalDate.now();

    /** A new process of a user whose term began daysAgo days ago, weeks from firstWeekday (0: the school's). */
    public static void login(Application app, int daysAgo, int firstWeekday) throws Exception {
        // commit writes synchronously, so the dropped login reads the new values when it is
        // rebuilt. For daysAgo 10 the start day is today minus 10. A negative daysAgo puts the
        // start in the future.
        app.getSharedPreferences("youjia-login", 0).edit().putBoolean("entered", true)
                .putString("userSelectedStartDay", LocalDate.now().minusDays(daysAgo).toString())
                .putInt("user_selected_first_weekday", firstWeekday).commit();
        // Dropped after the preferences are written, so the next getLogin or getHelper builds
        // fresh instances.
        TestProcess.drop(BaseLogin.class, TimetableDatabaseHelper.class, TopExamDatabaseHelper.class);
        // A test that stopped right after a click leaves butterknife's clicks off.
        Field f = DebouncingOnClickListener.class.getDeclaredField("enabled");
        f.setAccessible(true);
        f.set(null, true);
    }

    public static void school(Application app, int term) {
        // The school is built from JSON with a fixed code and name and the given semester.
        Login.getLogin(app).setSchool(new School(JSON.parseObject("{code:'cydx',name:'楚园大学',semester:" + term + "}")));
    }

    /**
     * Every exam made here runs 9:00-11:00, and the date is passed as text, an ISO date in these
     * tests.
     */
    static Exam exam(String name, String date, String location) {
        Exam e = new Exam();
        e.setName(name);
        e.setStartTime("9:00");
        e.setEndTime("11:00");
        e.setDate(date);
        e.setLocation(location);
        return e;
    }

    /** The texts the user sees in v, each followed by '|'. */
    public static String texts(View v) {
        // Any non-VISIBLE view, and its whole subtree, contributes nothing.
        if (v.getVisibility() != View.VISIBLE) return "";
        // A TextView is a leaf here, even when it is a subclass such as a Button.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        // Depth-first in child order. A view that is neither a TextView nor a ViewGroup adds
        // nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    public static String started(Intent i) {
        // Expects an explicit intent, one with a component.
        return i.getComponent().getClassName();
    }

    public static void idle() {
        // Runs every task queued on the main looper, such as posted clicks and dialog work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment page(ExamDetailActivity a, int i) {
        // instantiateItem returns the fragment for page i, which lets the test reach the page's
        // view.
        return (Fragment) a.mViewPager.getAdapter().instantiateItem(a.mViewPager, i);
    }

    @Before
    public void setUp() throws Exception {
        login(app, 10, 0);
    }

    @Test
    public void listCountsDownAndOpensDetailsEditorAddAndImport() throws Exception {
        TimetableDatabaseHelper db = TimetableDatabaseHelper.getHelper(app);
        db.insertExam(exam("高等数学", today.plusDays(5).toString(), "A101"));
        // A week-based date with only a start time, as parsed from imported JSON.
        db.insertExam(new Exam(JSON.parseObject("{cname:'大学英语',date:'第3周 星期2',startTime:'14:30'}")));
        ExamActivity a = Robolectric.buildActivity(ExamActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> list.getCount() == 2));
        View row = list.getAdapter().getView(0, null, list);
        // The nearer exam sorts first, with its countdown of 5 days.
        assertTrue(texts(row), texts(row).matches("高等数学\\|.* 9:00-11:00\\|A101\\|5\\|天\\|"));
        // Tuesday of week 3 of a Monday-first term that began 10 days ago.
        LocalDate start = today.minusDays(10);
        // Subtracting dayOfWeek-1 gives the Monday of the start week, and 15 more days gives
        // Tuesday of week 3. For a start on Tuesday the 10th and today the 20th: Monday the 9th,
        // plus 15 is the 24th, so days is 4.
        long days = ChronoUnit.DAYS.between(today, start.minusDays(start.getDayOfWeek().getValue() - 1).plusDays(15));
        // A missing end time shows as "?", and a missing location shows the long-press hint.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).matches("大学英语\\|.*14:30-\\?\\|长按编辑考场信息\\|" + days + "\\|天\\|"));

        ShadowActivity sa = shadowOf(a);
        // Clicking position 1 opens the detail pager on page 1, the second exam.
        list.performItemClick(row, 1, 0);
        ExamDetailActivity d = Robolectric.buildActivity(ExamDetailActivity.class, sa.getNextStartedActivity()).setup().get();
        assertEquals(1, d.mViewPager.getCurrentItem());
        assertTrue(texts(page(d, 1).getView()).startsWith("大学英语|"));
        // A long press on row 0 opens the editor with that exam.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        Intent edit = sa.getNextStartedActivity();
        assertEquals(ExamEditorActivity.class.getName() + " 高等数学", started(edit) + " " + ((Exam) edit.getSerializableExtra("com.zenlebex.youjia.exam")).getName());
        sa.clickMenuItem(R.id.btn_add);
        assertEquals(ExamAddListActivity.class.getName(), started(sa.getNextStartedActivity()));
        // The import needs a school: without one the school picker opens.
        sa.clickMenuItem(R.id.menu_refresh);
        // With no school set, refresh opens the school picker instead of the import.
        assertEquals(PickSchoolV3Activity.class.getName(), started(sa.getNextStartedActivity()));
        school(app, 0);
        sa.clickMenuItem(R.id.menu_refresh);
        // With a school, refresh starts the import for result with target EXAM and request code
        // 100.
        ShadowActivity.IntentForResult auth = sa.getNextStartedActivityForResult();
        assertEquals(GetAcademicAuthInfoActivity.class.getName() + " EXAM 100", started(auth.intent) + " " + auth.intent.getStringExtra("target") + " " + auth.requestCode);
    }

    @Test
    public void weekCountdownCountsFromTheTermStartForEachFirstWeekday() throws Exception {
        // term start, first weekday (1: Monday, 7: Sunday), the exam's week and weekday, its date
        String[][] cases = {
                {"2026-09-07", "1", "第3周 星期2", "2026-09-22"}, // a Monday start
                {"2026-09-06", "1", "第3周 星期2", "2026-09-15"}, // a Sunday start: week 1 began on Monday 08-31
                {"2026-09-06", "7", "第3周 星期2", "2026-09-22"},
                {"2026-09-07", "7", "第2周 星期7", "2026-09-13"}, // Sunday-first: 星期7 opens the week
        };
        // Each case logs in again with the start day as an offset from today, so past and future
        // term starts both work. For the third case, Sunday 09-06 with Sunday first, week 3 starts
        // 09-20 and 星期2 is 09-22.
        for (String[] c : cases) {
            login(app, (int) ChronoUnit.DAYS.between(LocalDate.parse(c[0]), today), Integer.parseInt(c[1]));
            // The exam carries only a week-based date, and daysSinceNow converts it through the
            // login's term start and first weekday.
            Exam e = new Exam(JSON.parseObject("{date:'" + c[2] + "'}"));
            assertEquals(String.join(" ", c), ChronoUnit.DAYS.between(today, LocalDate.parse(c[3])), e.daysSinceNow());
        }
    }

    @Test
    public void detailPagerSharesWithAndWithoutLocationEditsAndDeletes() throws Exception {
        TimetableDatabaseHelper db = TimetableDatabaseHelper.getHelper(app);
        db.insertExam(exam("数据结构", today.plusDays(3).toString(), "B201"));
        db.insertExam(exam("线性代数", today.plusDays(8).toString(), "C305"));
        // Without an exam extra the pager opens on page 0, the earlier exam, 数据结构.
        ExamDetailActivity a = Robolectric.buildActivity(ExamDetailActivity.class, new Intent(app, ExamDetailActivity.class)).setup().get();
        ShadowActivity sa = shadowOf(a);
        Fragment p = page(a, 0);
        // The private layoutView is the view the share picture is drawn from. It is read by
        // reflection to check the texts on it.
        Field image = p.getClass().getDeclaredField("layoutView");
        image.setAccessible(true);
        for (int option : new int[]{R.id.exam_share_btn_include_location, R.id.exam_share_btn_exclude_location}) {
            p.getView().findViewById(R.id.share_button).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(option).performClick();
            // The share goes out as a chooser, and the ACTION_SEND intent sits inside it under
            // EXTRA_INTENT.
            Intent send = sa.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The shared stream must point to a non-empty image file.
            assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
            // The picture: app name, exam, days, time, and the location only when asked for.
            String shown = texts((View) image.get(p));
            assertTrue(shown, shown.matches(".+\\|数据结构\\|3\\|.+9:00-11:00\\|" + (option == R.id.exam_share_btn_include_location ? "B201\\|" : "")));
            idle();
        }

        // Moving the first exam after the second: the pager follows it.
        sa.clickMenuItem(R.id.menu_edit);
        ShadowActivity.IntentForResult edit = sa.getNextStartedActivityForResult();
        // The menu edit starts the editor for result with request code 1.
        assertEquals(1, edit.requestCode);
        ExamEditorActivity e = Robolectric.buildActivity(ExamEditorActivity.class, edit.intent).setup().get();
        // Always later than the second exam's 8 days: 12 days ahead, or 16 when that day would be
        // past the 28th. From January 18, +12 is January 30, so 16 is used, giving February 3.
        LocalDate later = today.plusDays(today.plusDays(12).getDayOfMonth() > 28 ? 16 : 12);
        // The month is set before the day.
        e.inputMonth.setValue(later.getMonthValue());
        e.inputDay.setValue(later.getDayOfMonth());
        e.inputLocation.setText("B202");
        e.okButton.performClick();
        // Feeds the editor's result back to the detail activity, which re-sorts and moves the
        // pager.
        sa.receiveResult(edit.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        idle();
        // The edited exam is now second, so the pager stays on it at index 1.
        assertEquals(1, a.mViewPager.getCurrentItem());
        p = page(a, 1);
        assertTrue(texts(p.getView()).matches("数据结构\\|" + ChronoUnit.DAYS.between(today, later) + "\\|.*B202\\|.*"));

        p.getView().findViewById(R.id.delete_button).performClick();
        // Confirming the delete removes the row, starts the widget update service and finishes the
        // pager.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1 线性代数", db.findExams().size() + " " + db.findExams().get(0).getName());
        assertEquals(UpdateExamToWidgetService.class.getName(), started(shadowOf(app).getNextStartedService()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void anUpgradeFromVersion9KeepsTheExams() {
        // Deleted first so the old schema below is created from scratch, not added to an existing
        // file.
        app.deleteDatabase("uplus.db");
        SQLiteDatabase old = app.openOrCreateDatabase("uplus.db", 0, null);
        old.execSQL("create table exam(id integer primary key autoincrement, school text, sno text, cname text, time text, date text,"
                + " startTime text, endTime text, location text, sourceFrom integer default 0, eid integer default 0, remarks text,"
                + " type integer default 0, state integer default 0, appWidgetId integer default 0)");
        old.execSQL("insert into exam(cname, date, location) values('高等数学', '2030-03-15', 'A101')");
        // Version 9 makes the helper upgrade this file when it opens it. The row must survive,
        // with cname read as the name.
        old.setVersion(9);
        old.close();
        List<Exam> exams = TimetableDatabaseHelper.getHelper(app).findExams();
        assertEquals(1, exams.size());
        assertEquals("高等数学 A101", exams.get(0).getName() + " " + exams.get(0).getLocation());
    }

    @Test
    public void cetExamsListsBothLevels() {
        TimetableDatabaseHelper db = TimetableDatabaseHelper.getHelper(app);
        for (String name : new String[]{"英语四级", "英语六级", "高等数学"}) db.insertExam(exam(name, "2030-06-15", "A101"));
        // Two of the three names must be treated as CET exams.
        assertEquals(2, db.cetExams().size());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void countdownDaysAre16spOnADenseScreen() {
        ExamDaysCountDownView v = new ExamDaysCountDownView(app);
        v.setRemainDays(5);
        // xhdpi has density 2, so 16sp is 32px at the default font scale, within 0.5px.
        assertEquals(16 * 2f, ((TextView) v.findViewById(R.id.remain_days)).getTextSize(), 0.5f);
    }
}
