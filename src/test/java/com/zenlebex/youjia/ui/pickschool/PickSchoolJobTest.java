/*
 * Walks the school-picking flow end to end: the nearby list filled by SchoolEntriesService, the
 * search screen, the hidden code entry, and the import screen that follows a pick. setUp clears
 * static fields that survive between tests in one JVM, so each test starts with no cached login,
 * request queue or school list. The school a pick stores is then read back through Login. Services
 * the screens start are not run on their own, so runSchoolEntriesService builds and starts the
 * queued one by hand. nextStarted waits for activities that are started after background work.
 */
package com.zenlebex.youjia.ui.pickschool;

import static android.os.Looper.getMainLooper;
import static com.zenlebex.youjia.TestLooper.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.model.LoginBase;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestProcess;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.LocationSchoolEntry;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.model.School;
import com.zenlebex.youjia.service.SchoolEntriesService;
import com.zenlebex.youjia.ui.HomeActivity;
import com.zenlebex.youjia.ui.edu.ImportSubjectActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Picking a school: nearby, by search or by code; the config is kept, then import, then home. */
@RunWith(RobolectricTestRunner.class)
public class PickSchoolJobTest {
    static {
        TestServer.start();
    }

    private Application app;
    private Login login;

    @Before
    public void setUp() throws Exception {
        // statics that outlive one test's app in the shared test JVM
        TestProcess.drop(BaseLogin.class);
        // Clearing the request queue and the service's loading flag, paths, location and entry
        // lists keeps an earlier test's data or in-flight state from feeding this one. reset sets
        // booleans to false and everything else to null.
        reset(TimeTableApp.class, "_requestQueue");
        for (String s : asList("sIsLoading", "sSchoolDBPath", "sLocation", "sSchoolEntries", "sLocalSchoolEntries")) {
            reset(SchoolEntriesService.class, s);
        }
        app = RuntimeEnvironment.getApplication();
        login = Login.getLogin(app);
    }

    @Test
    public void nearbySchoolIsKeptAndSurvivesRestartThenImportThenHome() throws Exception {
        // the day page and the exam list hold a LoginBase: their "select school" opens this screen
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((LoginBase) login).selectSchool(home);
        assertEquals(PickSchoolV3Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Dropping the services started so far makes the next queued service the one the picker
        // starts, which runSchoolEntriesService expects to be SchoolEntriesService.
        shadowOf(app).clearStartedServices();

        PickSchoolV3Activity pick = Robolectric.buildActivity(PickSchoolV3Activity.class).setup().get();
        final ListView list = loadNearby(pick);
        List<String> names = new ArrayList<>();
        // Header and footer rows are skipped, so only school entries are collected, in the order
        // the list shows them.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.add(((LocationSchoolEntry) list.getItemAtPosition(i)).name);
        }
        assertEquals(asList("楚园大学", "鹭湖师范学院", "南湖理工学院", "汤逊湖医学院"), names);
        assertEquals("已支持1所学校", ((TextView) pick.findViewById(R.id.tip_search)).getText().toString());

        // Position 1 is counted including the header rows. The pick it makes is the school whose
        // key reads back as cydx after the restart below.
        list.performItemClick(null, 1, 1);
        Intent next = nextStarted(pick);
        assertEquals(ImportSubjectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("to_home", next.getStringExtra("enter_to"));
        School picked = login.getSchool();
        assertEquals(6, picked.getModules().size());

        TestProcess.drop(BaseLogin.class); // a restart reads the kept school back
        login = Login.getLogin(app);
        assertEquals("cydx", login.getSchoolKey());
        School kept = login.getSchool();
        // The kept school is checked by value, through toString and notice, against the one picked
        // before the restart.
        assertEquals(picked.toString(), kept.toString());
        assertEquals(picked.notice, kept.notice);

        ImportSubjectActivity imp = Robolectric.buildActivity(ImportSubjectActivity.class, next).setup().get();
        // Skipping import must still mark the login as entered with no account and send the user
        // home.
        imp.findViewById(R.id.import_subject_btn_skip).performClick();
        assertTrue(login.isEntered() && login.isNoAccountFreshMan());
        assertEquals(HomeActivity.class.getName(), shadowOf(imp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchOrTheHiddenCodePicksASchool() {
        SearchSchoolActivity search = Robolectric.buildActivity(SearchSchoolActivity.class).setup().get();
        EditText query = (EditText) search.findViewById(R.id.input_search_school);
        ListView list = (ListView) search.findViewById(R.id.list);
        query.setText("xyz");
        // An unmatched query leaves a single disabled row holding the empty-result text, so that
        // row can't be picked.
        assertEquals(search.getString(R.string.pick_school_search_result_empty), list.getItemAtPosition(0).toString());
        assertTrue(!list.getAdapter().isEnabled(0));
        query.setText("南湖");
        assertEquals("南湖理工学院", list.getItemAtPosition(0).toString());
        list.performItemClick(null, 0, 0);
        assertEquals(ImportSubjectActivity.class.getName(), nextStarted(search).getComponent().getClassName());
        assertEquals("南湖理工学院", login.getSchool().name);

        PickSchoolV3Activity pick = Robolectric.buildActivity(PickSchoolV3Activity.class).setup().get();
        // Four quick taps followed by a 2.1 s pause restart the count, so the fifth tap starts
        // nothing. Four more taps then make five in a row, which opens the code screen.
        for (int i = 0; i < 4; i++) pick.incCodeEggCount(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100)); // too slow: starts again
        pick.incCodeEggCount(null);
        assertNull(shadowOf(pick).getNextStartedActivity());
        for (int i = 0; i < 4; i++) pick.incCodeEggCount(null);
        assertEquals(EnterSchoolCodeActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());

        EnterSchoolCodeActivity code = Robolectric.buildActivity(EnterSchoolCodeActivity.class).setup().get();
        TextView input = (TextView) code.findViewById(R.id.input_school_code);
        input.setText("zzz");
        // Pressing done on the keyboard submits the code. An unknown code fails in the background,
        // so the test waits for the error toast.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(code.getString(R.string.pick_school_read_school_data_error), ShadowToast.getTextOfLatestToast());
        assertEquals("nhlg", login.getSchoolKey()); // the school picked before stays
        // Padding and case are dropped: " CHXY " is stored as chxy.
        input.setText(" CHXY ");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(ImportSubjectActivity.class.getName(), nextStarted(code).getComponent().getClassName());
        assertEquals("chxy", login.getSchoolKey());
        assertEquals("磁湖学院", login.getSchool().name);
    }

    @Test
    public void failedLocationShowsLocateFailAndNoNetworkItsDialog() {
        // The asserts that follow expect a failed location while this property is empty. The
        // finally block clears it, so later tests locate normally.
        System.setProperty("youjia.location", "");
        try {
            PickSchoolV3Activity pick = Robolectric.buildActivity(PickSchoolV3Activity.class).setup().get();
            runSchoolEntriesService(() -> pick.findViewById(R.id.btn_locate_again) != null);
            assertNotNull(pick.findViewById(R.id.btn_locate_again));
            assertNull(pick.findViewById(R.id.list));
            assertEquals("已支持5所学校", ((TextView) pick.findViewById(R.id.tip_search)).getText().toString());
        } finally {
            System.clearProperty("youjia.location");
        }

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // With no active network, the picker must show its dialog and start no service. Clearing
        // the started services first keeps the earlier run's intent out of that check.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(PickSchoolV3Activity.class).setup();
        assertEquals("无法获取最新学校列表", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private ListView loadNearby(final PickSchoolV3Activity pick) {
        runSchoolEntriesService(() -> pick.findViewById(R.id.list) != null);
        return (ListView) pick.findViewById(R.id.list);
    }

    /** Runs the location and school-list service that the screen started, as the system would. */
    private void runSchoolEntriesService(BooleanSupplier done) {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(SchoolEntriesService.class.getName(), i.getComponent().getClassName());
        // Flags 0 and start id 1 give the service one first start, as the system would. The test
        // then waits until done holds for the screen.
        Robolectric.buildService(SchoolEntriesService.class, i).create().startCommand(0, 1);
        waitFor(done);
    }

    private static Intent nextStarted(final Activity activity) {
        // peek leaves the intent queued while the test waits, so the following get returns that
        // same intent and removes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only boolean or reference static fields may be passed here, because null can't be set into
     * any other primitive. The field must also exist under that exact name.
     */
    private static void reset(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, f.getType() == boolean.class ? (Object) false : null);
    }
}
