package com.zenlebex.youjia.ui.account;

import static android.os.Looper.getMainLooper;
import static com.zenlebex.youjia.ui.account.AccountJobTest.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlebex.timetable.model.TimeTable;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.api.ApiClient;
import com.zenlebex.youjia.api.OkHttp;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The timetables of sections: the school's and the user's, select, delete, add, details. */
@RunWith(RobolectricTestRunner.class)
public class TimeTableListJobTest {
    static {
        TestServer.start();
    }

    private Login login;
    private TimeTableListActivity list;

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field f = BaseLogin.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
        login = Login.getLogin(RuntimeEnvironment.getApplication());
        login.setSchoolKey("cydx");
        login.setSchoolJson(OkHttp.get(ApiClient.getSchoolUrl("cydx", 0)));
        login.setEntered(true);
        list = Robolectric.buildActivity(TimeTableListActivity.class).setup().get();
        waitFor(() -> rows().size() == 2);
    }

    @Test
    public void schoolTablesListAddOneInTheEditorAndViewItsDetails() {
        String school = login.getSchoolTimeTable().label();
        assertEquals(school, selected());
        assertEquals(asList("主校区(夏)", "主校区(冬)"), rows());

        list.findViewById(R.id.timetable_btn_add).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        TimeTableEditorActivity editor = Robolectric.buildActivity(TimeTableEditorActivity.class, edit).setup().get();
        for (int i = 1; i < 12; i++) {
            click(editor, R.string.yj_add_section);
        }
        click(editor, R.string.done);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog campus = ShadowDialog.getLatestDialog();
        ((TextView) campus.findViewById(R.id.input_campus_name)).setText("东校区");
        campus.findViewById(R.id.yj_season_winter).performClick();
        campus.findViewById(R.id.btn_ok).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals("东校区(冬时令)", selected());
        assertEquals(asList("主校区(夏)", "主校区(冬)", school), rows());
        assertEquals("东校区(冬时令)", login.getTimeTable().label());
        assertEquals(12, login.getSectionTimes().size());
        assertEquals("20:05", login.getSectionTimes().get(11).getEndTime());

        list.findViewById(R.id.selected_timetable).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        TimeTableDetailActivity d = Robolectric.buildActivity(TimeTableDetailActivity.class, details).setup().get();
        assertEquals("东校区(冬时令)", d.getTitle().toString());
        ViewGroup sections = (ViewGroup) d.findViewById(R.id.section_time_container);
        assertEquals(12, sections.getChildCount());
    }

    @Test
    public void selectSwapsTablesAndOnlyAUserTableDeletesOnLongPress() {
        TimeTable mine = TimeTable.createTimeTable("东校区", "", login.getSchoolTimeTable().getSectionTimes());
        login.addTimeTable(mine);
        list = Robolectric.buildActivity(TimeTableListActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(asList("主校区(夏)", "主校区(冬)", "东校区"), rows());
        String school = login.getSchoolTimeTable().label();
        check("主校区(冬)");
        assertEquals("主校区(冬)", selected());
        assertEquals("主校区(冬)", login.getTimeTable().label());
        // the last row showed the user's table and now shows the school's: its long press deletes nothing
        assertEquals(asList("主校区(夏)", "东校区", school), rows());
        assertFalse(row(school).performLongClick());
        assertTrue(row("东校区").performLongClick());
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        assertEquals(asList("主校区(夏)", school), rows());
        assertFalse(login.getTimeTables().contains(mine));
    }

    private static void click(Activity a, int text) {
        List<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String selected() {
        return ((TextView) list.findViewById(R.id.selected_timetable)).getText().toString();
    }

    private List<String> rows() {
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getCount(); i++) {
            labels.add(((TimeTable) lv.getItemAtPosition(i)).label());
        }
        return labels;
    }

    private View row(String label) {
        shadowOf(getMainLooper()).idle();
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView name = (TextView) lv.getChildAt(i).findViewById(R.id.timetable_name);
            if (label.equals(name.getText().toString())) return name;
        }
        throw new AssertionError(label);
    }

    private void check(String label) {
        ((View) row(label).getParent()).findViewById(R.id.checkBox).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
