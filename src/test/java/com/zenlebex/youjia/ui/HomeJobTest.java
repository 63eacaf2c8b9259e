/*
 * Tests the HomeActivity launcher screen against the TestServer, which is started once when the
 * class loads. Before each test, setUp drops the BaseLogin state, resets two LoginBase time fields
 * and empties the module icon cache. Most tests then call pick, which stores a school key and that
 * school's config fetched from the server. After that they build HomeActivity and wait until its
 * grid has an adapter. Results are read through the grid's Module items, the queue of started
 * activities, the latest alert dialog or toast, and posted notifications. The TestLooper helpers
 * waitFor, hold and ran line the test up with background work.
 */
package com.zenlebex.youjia.ui;

import static android.os.Looper.getMainLooper;
import static com.zenlebex.youjia.TestLooper.hold;
import static com.zenlebex.youjia.TestLooper.ran;
import static com.zenlebex.youjia.TestLooper.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.LoginBase;
import com.zenlebex.timetable.ui.exam.ExamActivity;
import com.zenlebex.timetable.ui.score.ScoreActivity;
import com.zenlebex.timetable.ui.subject.Subjectv2Activty;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestProcess;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.api.ApiClient;
import com.zenlebex.youjia.api.OkHttp;
import com.zenlebex.youjia.events.ModuleIconLoadedEvent;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.model.Module;
import com.zenlebex.youjia.news.NewsActivity;
import com.zenlebex.youjia.service.LoginSyncIntentService;
import com.zenlebex.youjia.ui.guide.GuideSelectStartDayActivity;
import com.zenlebex.youjia.ui.show.ShowMySubjectActivity;
import com.zenlebex.youjia.ui.webapp.WebAppActivity;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import zenlebex.G;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Start: the launcher home shows the user's modules, opens them, prompts and offers updates. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    static {
        // Runs once per class load, before the first test, so every test uses the same server.
        TestServer.start();
    }

    /**
     * Reassigned in setUp for each test, together with login.
     */
    private Application app;
    private Login login;

    @Before
    public void setUp() throws Exception {
        // statics that outlive one test's app in the shared test JVM
        TestProcess.drop(BaseLogin.class);
        set(LoginBase.class, "lastBootTime", -1L);
        set(LoginBase.class, "lastShutdownTime", -1L);
        // The icon cache is a static LruCache read by reflection. Evicting it means no bitmaps
        // from an earlier test are cached when this test starts.
        Field f = BaseLogin.class.getDeclaredField("sModuleBitmapCache"); // downloaded icons
        f.setAccessible(true);
        ((LruCache<?, ?>) f.get(null)).evictAll();
        // The login is fetched after the drop above, so it belongs to this test's application.
        app = RuntimeEnvironment.getApplication();
        login = Login.getLogin(app);
    }

    @Test
    public void schoolModulesShowEachOpensItsScreenWifiWarningAndUpdateOffer() throws Exception {
        pick("cydx");
        for (Module m : login.getSchool().getModules()) {
            // Marks the news modules in place on the loaded config. The |= keeps any module that
            // already prefers Wi-Fi.
            m.preferWifi |= m.isNews(); // as a school config may mark it
        }
        // Makes the active network a connected mobile one, so a preference for Wi-Fi has to
        // prompt.
        mobileData();
        HomeActivity home = start();
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        // The five labels come in the config's order, which fixes the click positions used below.
        assertEquals(asList("课程表", "考试", "成绩", "晒课表", "校园新闻"), labels(grid));
        Class<?>[] screens = {Subjectv2Activty.class, ExamActivity.class, ScoreActivity.class, ShowMySubjectActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Each click must start its activity at once. getNextStartedActivity takes that entry
            // off the queue, so every check sees only the activity from its own click.
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // news prefers Wi-Fi: on mobile data it asks first
        grid.performItemClick(null, 4, 4);
        // Null here proves that nothing was started before the user confirmed.
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.warn_prefer_wifi), shadowOf(warn).getMessage().toString());
        warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, so the news screen's start is queued before the
        // check.
        shadowOf(getMainLooper()).idle();
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());

        final NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The update notification arrives asynchronously, so the test polls for it before reading
        // the first one.
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification update = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("发现新版本 2.1.0", update.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void firstRunPromptsComeOneAtATime() throws Exception {
        pick("lhsf"); // its term start is not confirmed
        login.getSchool().timeTable = null; // so both prompts are due
        // With both prompts due, the first start goes only to the start-day guide and shows no
        // alert.
        HomeActivity home = start();
        assertEquals(GuideSelectStartDayActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Setting today as the start day settles the first prompt. The second start therefore
        // skips the guide and shows the invalid-timetable alert instead.
        login.setUserSelectedStartDay(Dates.formatDate(new Date()));
        home = start();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.pref_message_invalid_timetable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Clears the record of the latest dialog, so the null below proves that the third start
        // shows no alert at all.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutSchoolTheBasicFourShowAndBackTwiceExits() {
        // No school was picked, so the grid falls back to the four basic modules.
        HomeActivity home = start();
        assertEquals(asList("课表", "晒课表", "考试", "成绩"), labels((GridView) home.findViewById(R.id.gridView)));
        // The first press only shows the toast and keeps the screen open.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("再按一次退出!", ShadowToast.getTextOfLatestToast());
        // Advancing 11 s lets the first press lapse. The second press then counts as a first press
        // again and does not finish. Only the third press, which comes right after it, finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void moduleIconFromUrlIsDownloadedThenShows() throws Exception {
        pick("cydx");
        HomeActivity home = start();
        final GridView grid = (GridView) home.findViewById(R.id.gridView);
        // The sixth module has its icon at a URL, and it is absent until that download ends.
        assertFalse(labels(grid).contains("校历"));
        waitFor(() -> {
            Intent i;
            // Each poll drains every queued service but runs only LoginSyncIntentService, then
            // checks whether the label has appeared.
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                if (LoginSyncIntentService.class.getName().equals(i.getComponent().getClassName())) {
                    Robolectric.buildService(LoginSyncIntentService.class, i).create().startCommand(0, 1);
                }
            }
            return labels(grid).contains("校历");
        });
        // The downloaded module joins at position 5, after the five from the config.
        assertEquals("校历", labels(grid).get(5));
        grid.performItemClick(null, 5, 5);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        // The web screen receives a resUrl built from the API base URL.
        assertEquals(ApiClient.getBaseUrl() + "/files/calendar.html", web.getStringExtra("resUrl"));
    }

    @Test
    public void moduleReloadDuringThePopInEndsAtFullSize() throws Exception {
        pick("cydx");
        // Only create() runs, so the first module load can finish before the grid is laid out or
        // drawn.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).create();
        final GridView grid = (GridView) home.get().findViewById(R.id.gridView);
        assertTrue(waitFor(() -> grid.getAdapter() != null)); // the first load, before the first frame
        grid.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Waits for the first pre-draw that has an adapter. The listener then removes
                // itself, so the reload is set off only once.
                if (grid.getAdapter() != null) { // the pop-in starts: the icons arrive and reload the modules
                    grid.getViewTreeObserver().removeOnPreDrawListener(this);
                    EventBus.getDefault().post(new ModuleIconLoadedEvent()); // as the icon download posts it
                    // As its comment says, this waits for the reload's load on AsyncTask's pool.
                    // The reload therefore lands while the pop-in is under way.
                    hold(() -> ran((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR)); // the reload's load runs
                }
                // Returning true lets the frame draw as usual.
                return true;
            }
        });
        home.start().postCreate(null).resume().visible();
        // Three seconds of looper time let the animation and the reload finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(5, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A delta of 0 demands a scale of exactly 1 on every child, not one close to it.
            assertEquals(1f, grid.getChildAt(i).getScaleX(), 0f);
        }
    }

    @Test
    public void modulesLoadedBeforeTheGridsFirstLayoutEachTakeAThirdOfItsHeight() throws Exception {
        pick("cydx");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).create();
        final GridView grid = (GridView) home.get().findViewById(R.id.gridView);
        assertTrue(waitFor(() -> grid.getAdapter() != null));
        // The adapter was already set before the grid's first layout, which is the case this test
        // covers.
        home.start().postCreate(null).resume().visible();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Integer division is used. For example, a 903 px grid with G.dp2px(3) at 9 gives (903
            // - 9) / 3 = 298 px for each child.
            assertEquals((grid.getHeight() - G.dp2px(3)) / 3, grid.getChildAt(i).getHeight());
        }
    }

    /** The school kept as a pick keeps it (BasePickSchoolActivity): its config fetched and stored. */
    private void pick(String key) throws Exception {
        login.setSchoolKey(key);
        // Fetches the config synchronously and stores it after the key, before the login is marked
        // as entered.
        login.setSchoolJson(OkHttp.get(ApiClient.getSchoolUrl(key, 0)));
        login.setEntered(true);
    }

    private void mobileData() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Sets a connected, available network of type TYPE_MOBILE as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private HomeActivity start() {
        // setup() runs the full lifecycle. The 200 ms idle after the adapter appears lets short
        // delayed posts, such as prompts, run before the caller checks.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final GridView grid = (GridView) home.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        return home;
    }

    private static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<>();
        // A null adapter gives an empty list instead of throwing. Every item is cast to Module.
        for (int i = 0; grid.getAdapter() != null && i < grid.getCount(); i++) {
            labels.add(((Module) grid.getItemAtPosition(i)).label);
        }
        return labels;
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        // Writes a static field by reflection; the null target only works for static fields.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
