/*
 * Robolectric end-to-end tests of importing subjects, scores and exams. A school code is entered,
 * a screen's refresh starts GetAcademicAuthInfoActivity for a result, and the test builds that
 * screen from the recorded intent, fills the form, submits and hands the result back to the host
 * by hand. TestServer, started once in the static block, answers the requests. Network failure or
 * delay is staged by swapping the JVM-wide default ProxySelector, which is restored in finally
 * blocks. Assertions read what the user sees (toasts, label texts, visible row and page texts) and
 * poll with waitFor while work finishes in the background.
 */
package com.zenlebex.timetable.ui.edu;

import static com.zenlebex.youjia.TestLooper.settle;
import static com.zenlebex.youjia.TestLooper.slowChanges;
import static com.zenlebex.youjia.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.model.Score;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.provider.TimetableDatabaseHelper;
import com.zenlebex.timetable.ui.exam.ExamActivity;
import com.zenlebex.timetable.ui.score.ScoreActivity;
import com.zenlebex.timetable.ui.subject.Subjectv2Activty;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestProcess;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.ui.edu.ImportSubjectActivity;
import com.zenlebex.youjia.ui.guide.GuideActivity;
import com.zenlebex.youjia.ui.pickschool.EnterSchoolCodeActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Importing subjects, exams and scores from the school's system through the app server. */
@RunWith(RobolectricTestRunner.class)
public class AcademicImportJobTest {
    static {
        TestServer.start();
    }

    /** Every connection goes through a proxy that refuses it. */
    private static final ProxySelector NO_NETWORK = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            // Every URI is sent through an HTTP proxy at loopback port 1. connectFailed does
            // nothing, so the failure reaches the request unchanged.
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException e) {
        }
    };

    @Before
    public void newProcess() throws Exception {
        // The login and the exam/score database are singletons; each test is a new process.
        TestProcess.drop(BaseLogin.class, TimetableDatabaseHelper.class);
        // A test that ended right after a click leaves ButterKnife's clicks off.
        java.lang.reflect.Field f = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // The field is not public, so setAccessible must come before the static is set back to
        // true.
        f.setAccessible(true);
        f.set(null, true);
    }

    @Test
    public void importScreenAfterPickingSchoolImportsSubjects() throws Exception {
        ImportSubjectActivity a = pickSchool("cydx");
        a.findViewById(R.id.import_subject_btn_import).performClick();
        GetAcademicAuthInfoActivity auth = openAuth(a);
        // For cydx the label ends with the chosen system's name and the captcha row is shown; the
        // form starts with no user id or password.
        assertTrue(text(auth, R.id.eas_info).endsWith("：本科教务系统"));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.layout_verify_code).getVisibility());
        assertEquals("", text(auth, R.id.input_userid) + text(auth, R.id.input_password));
        submit(a, auth, "移动教务平台", "2025301001", "cy123456", "ABCD");
        // waitFor polls until the import screen finishes, which happens after the import, before
        // the 7 stored subjects are counted. The guide is the next screen, and the user now counts
        // as a system user.
        assertTrue(waitFor(() -> a.isFinishing()));
        assertEquals(7, Subjects.getAllSubjects(a).size());
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(login().isSystemUser());
    }

    @Test
    public void dayTimetableImportsSubjects() throws Exception {
        enter("cydx");
        Subjectv2Activty a = Robolectric.buildActivity(Subjectv2Activty.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.menu_refresh);
        // The refresh asks for confirmation first; idling the looper lets the positive click's
        // work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        slowChanges(Subject.CONTENT_URI);
        submit(a, openAuth(a), "移动教务平台", "2025301001", "cy123456", "ABCD");
        // Page 1 is Tuesday of week 1.
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        // The page's fragment is found through the adapter. waitFor polls because the imported
        // lessons arrive after the pager is shown; 数据结构 is not on that day.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        assertTrue(waitFor(() -> texts(page).contains("概率论与数理统计")));
        assertTrue(texts(page).contains("大学英语(三)"));
        assertFalse(texts(page).contains("数据结构"));
    }

    @Test
    public void scoreListImportsScores() throws Exception {
        enter("cydx");
        ScoreActivity a = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        clickRefresh(a);
        slowChanges(Score.CONTENT_URI);
        submit(a, openAuth(a), "移动教务平台", "2025301001", "cy123456", "ABCD");
        ListView list = list(a, 7);
        String rows = rows(list);
        // (?s) lets .* cross the newlines between texts. The first header may be the full term
        // label or 本学期, and the current term's rows must come before the previous term's, which
        // include a non-numeric grade.
        assertTrue(rows, rows.matches("(?s).*(2025-2026学年第二学期|本学期).*线性代数.*78.*2025-2026学年第一学期.*军事理论.*优秀.*"));
        // A school with a captcha asks again on the next refresh, with the stored user id filled in.
        shadowOf(a).clickMenuItem(R.id.menu_refresh_score);
        assertEquals("2025301001", text(openAuth(a), R.id.input_userid));
    }

    @Test
    public void examListImportsExams() throws Exception {
        enter("cydx");
        ExamActivity a = Robolectric.buildActivity(ExamActivity.class).setup().get();
        settle();
        shadowOf(a).clickMenuItem(R.id.menu_refresh);
        slowChanges(Exam.CONTENT_URI);
        submit(a, openAuth(a), "移动教务平台", "2025301001", "cy123456", "ABCD");
        // The exam list must reach four rows that show these names and a room.
        String rows = rows(list(a, 4));
        for (String shown : new String[]{"数据结构", "概率论与数理统计", "西五楼305", "大学英语(三)", "大学物理(下)"}) {
            assertTrue(rows, rows.contains(shown));
        }
    }

    @Test
    public void wrongCaptchaOrPasswordShowsTheMessageAndStoresNothing() throws Exception {
        enter("cydx");
        ScoreActivity a = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        clickRefresh(a);
        // Captchas never hold a 0.
        submit(a, openAuth(a), null, "2025301001", "cy123456", "0000");
        // The first system is used here, and the rejection reaches the user as a toast.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        clickRefresh(a);
        submit(a, openAuth(a), "移动教务平台", "2025301001", "wrong", "ABCD");
        assertEquals("学号或密码错误", ShadowToast.getTextOfLatestToast());
        // Neither failure stores rows or turns the user into a system user.
        assertEquals(0, ((ListView) a.findViewById(android.R.id.list)).getCount());
        assertFalse(login().isSystemUser());
    }

    @Test
    public void emptyListOfSystemsIsReported() throws Exception {
        enter("chxy");
        ScoreActivity a = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        clickRefresh(a);
        GetAcademicAuthInfoActivity auth = openAuth(a);
        // For chxy, the list of systems is empty and the label reports an error.
        assertEquals("获取教务系统信息时发生错误，请联系客服。", text(auth, R.id.eas_info));
        // With no system to submit to, submitting says so and the form stays.
        ((TextView) auth.findViewById(R.id.input_userid)).setText("2025301001");
        ((TextView) auth.findViewById(R.id.input_password)).setText("cy123456");
        auth.findViewById(R.id.btn_refresh).performClick();
        assertEquals(a.getString(R.string.login_req_eas_list_error), ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
    }

    @Test
    public void systemWithoutCaptchaPickedAfterTheCodeImageNeedsNoCode() throws Exception {
        enter("cydx");
        ScoreActivity a = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        clickRefresh(a);
        GetAcademicAuthInfoActivity auth = openAuth(a);
        View image = ((ViewGroup) auth.findViewById(R.id.tt_verify_code_view)).getChildAt(0);
        // The captcha image must appear first. Picking a system without a captcha then hides the
        // captcha row, and seven score rows show the import ran with no code.
        assertTrue(waitFor(() -> image.getVisibility() == View.VISIBLE));
        submit(a, auth, "移动教务平台", "2025301001", "cy123456", null);
        assertEquals(View.GONE, auth.findViewById(R.id.layout_verify_code).getVisibility());
        list(a, 7);
    }

    @Test
    public void leavingBeforeTheListOfSystemsArrives() throws Exception {
        enter("cydx");
        ScoreActivity a = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        clickRefresh(a);
        // The list's request waits for the screen to be gone.
        CountDownLatch left = new CountDownLatch(1);
        ProxySelector direct = ProxySelector.getDefault();
        // This selector blocks each lookup until the latch opens, so the request for the list of
        // systems hangs until the screen is destroyed. select cannot throw checked exceptions, so
        // an interrupt is rethrown unchecked.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    left.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            ActivityController<GetAcademicAuthInfoActivity> auth = Robolectric.buildActivity(GetAcademicAuthInfoActivity.class,
                    shadowOf(a).getNextStartedActivityForResult().intent).setup();
            View label = auth.get().findViewById(R.id.eas_info);
            // The screen goes through pause, stop and destroy before the latch is released; the
            // late reply must still make the label visible.
            auth.pause().stop().destroy();
            left.countDown();
            assertTrue(waitFor(() -> label.getVisibility() == View.VISIBLE));
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void failedNetworkIsReported() throws Exception {
        enter("cydx");
        ScoreActivity a = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        clickRefresh(a);
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(NO_NETWORK);
        try {
            GetAcademicAuthInfoActivity auth = openAuth(a);
            // With the network cut, the label reports the failure and offers a retry on click, and
            // a toast says the list could not be fetched.
            assertEquals("获取教务系统信息失败，点击重试。", text(auth, R.id.eas_info));
            assertEquals(a.getString(R.string.login_req_eas_list_error), ShadowToast.getTextOfLatestToast());
            ProxySelector.setDefault(direct);
            // With the network back, clicking the label fetches the list again. The test waits for
            // the system name and the captcha image before cutting the network for the submit.
            auth.findViewById(R.id.eas_info).performClick();
            assertTrue(waitFor(() -> text(auth, R.id.eas_info).contains("本科教务系统")));
            assertTrue(waitFor(() -> ((ViewGroup) auth.findViewById(R.id.tt_verify_code_view)).getChildAt(0).getVisibility() == View.VISIBLE));
            ProxySelector.setDefault(NO_NETWORK);
            submit(a, auth, "移动教务平台", "2025301001", "cy123456", "ABCD");
        } finally {
            ProxySelector.setDefault(direct);
        }
        // The toast is checked after the finally block, so the real selector is back before the
        // assertion runs.
        assertEquals(a.getString(R.string.network_error_check_and_try_later), ShadowToast.getTextOfLatestToast());
        assertFalse(login().isSystemUser());
    }

    @Test
    public void schoolWithoutCaptchaRefreshesWithStoredCredentials() throws Exception {
        ImportSubjectActivity imp = pickSchool("nhlg");
        imp.findViewById(R.id.import_subject_btn_import).performClick();
        GetAcademicAuthInfoActivity auth = openAuth(imp);
        // nhlg comes with its system already chosen and no captcha row, so eas and vcode are both
        // passed as null.
        assertEquals("已选择教务系统：教务管理系统", text(auth, R.id.eas_info));
        assertEquals(View.GONE, auth.findViewById(R.id.layout_verify_code).getVisibility());
        submit(imp, auth, null, "2024110203", "nh654321", null);
        // An import that finds no lessons shows a toast and leaves the import screen open.
        assertEquals("导入成功,但是课程为空", ShadowToast.getTextOfLatestToast());
        assertFalse(imp.isFinishing());

        ScoreActivity a = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        clickRefresh(a);
        submit(a, openAuth(a), null, "2024110203", "nh654321", null);
        list(a, 2);
        // The score import leaves a session stored on the login.
        String session = login().getEasSession();
        assertNotNull(session);

        // newProcess drops the singletons, yet the session read back is the same, so it was kept
        // in storage.
        newProcess();
        assertEquals(session, login().getEasSession());
        a = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        // Clearing earlier starts makes the null check below see only what these refreshes start.
        shadowOf(a).clearNextStartedActivities();
        for (int i = 0; i < 2; i++) {
            shadowOf(a).clickMenuItem(R.id.menu_refresh_score);
            // No auth screen opens: each refresh logs in again with the stored credentials and
            // gets a new session, checked twice in a row.
            assertNull(shadowOf(a).getNextStartedActivityForResult());
            waitDialog();
            assertNotEquals(session, login().getEasSession());
            session = login().getEasSession();
        }
        assertTrue(rows(list(a, 2)).contains("工程制图"));
    }

    // ---- the user's steps

    private static Login login() {
        // The login is looked up on each call because newProcess drops the cached one.
        return Login.getLogin(RuntimeEnvironment.getApplication());
    }

    /** Types the school code and waits for the import screen that picking it opens. */
    private ImportSubjectActivity pickSchool(String code) throws Exception {
        EnterSchoolCodeActivity p = Robolectric.buildActivity(EnterSchoolCodeActivity.class).setup().get();
        ((TextView) p.findViewById(R.id.input_school_code)).setText(code);
        p.findViewById(R.id.btn_ok).performClick();
        ShadowActivity sp = shadowOf(p);
        // The test waits for the next screen to be started; clearing the start afterwards keeps it
        // out of later checks.
        assertTrue(waitFor(() -> sp.peekNextStartedActivity() != null));
        Intent next = sp.getNextStartedActivity();
        sp.clearNextStartedActivities();
        return Robolectric.buildActivity(ImportSubjectActivity.class, next).setup().get();
    }

    /** Picks the school and goes on without importing. */
    private void enter(String code) throws Exception {
        ImportSubjectActivity a = pickSchool(code);
        a.findViewById(R.id.import_subject_btn_skip).performClick();
        shadowOf(a).clearNextStartedActivities();
    }

    private void clickRefresh(Activity a) throws Exception {
        View b = a.findViewById(R.id.btn_click_refresh);
        // The button is polled until it has a listener and is shown, since a click before that
        // would do nothing.
        assertTrue(waitFor(() -> b.hasOnClickListeners() && b.isShown()));
        b.performClick();
    }

    /** Opens the auth screen that the host asked for and waits for the list of systems. */
    private GetAcademicAuthInfoActivity openAuth(Activity host) throws Exception {
        // peek leaves the start in the queue, where submit later takes it to hand the result back.
        // A visible eas_info means the list of systems has been handled.
        ShadowActivity.IntentForResult r = shadowOf(host).peekNextStartedActivityForResult();
        assertEquals(100, r.requestCode);
        GetAcademicAuthInfoActivity a = Robolectric.buildActivity(GetAcademicAuthInfoActivity.class, r.intent).setup().get();
        assertTrue(waitFor(() -> a.findViewById(R.id.eas_info).getVisibility() == View.VISIBLE));
        return a;
    }

    /** Picks the system (null: the first), fills the form in, submits and hands the result back. */
    private void submit(Activity host, GetAcademicAuthInfoActivity a, String eas, String userid, String password,
                        String vcode) throws Exception {
        if (vcode != null) {
            // The code is typed only once the captcha image is showing.
            View image = ((ViewGroup) a.findViewById(R.id.tt_verify_code_view)).getChildAt(0);
            assertTrue(waitFor(() -> image.getVisibility() == View.VISIBLE));
            ((TextView) a.findViewById(R.id.input_verify_code)).setText(vcode);
        }
        if (eas != null) {
            a.findViewById(R.id.eas_info).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The system is picked by its label among the dialog's items.
            shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(eas));
        }
        ((TextView) a.findViewById(R.id.input_userid)).setText(userid);
        ((TextView) a.findViewById(R.id.input_password)).setText(password);
        a.findViewById(R.id.btn_refresh).performClick();
        // The screen must finish on submit. Its result code and intent are then handed to the host
        // through receiveResult, and waitDialog waits until the host's latest dialog is no longer
        // showing.
        assertTrue(a.isFinishing());
        ShadowActivity s = shadowOf(a);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, s.getResultCode(),
                s.getResultIntent());
        waitDialog();
    }

    private void waitDialog() throws Exception {
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    // ---- what the user sees

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity a, int count) throws Exception {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // This polls until the adapter holds exactly count rows.
        assertTrue(waitFor(() -> list.getCount() == count));
        return list;
    }

    /** The texts of every row of the list. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row view is built fresh, with no view passed in to recycle.
            texts(list.getAdapter().getView(i, null, list), sb);
        }
        return sb.toString();
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Hidden subtrees add nothing, so text in invisible or gone views never matches. Each
        // TextView, EditTexts included, adds its text followed by a newline.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
