/*
 * Robolectric tests for the score list and the score-sharing flow. setUp logs a user in through
 * ExamListJobTest.login, and each test seeds scores through TimetableDatabaseHelper with the score
 * and scores helpers. The tests then drive ScoreActivity or ScoreShareActivity and check list
 * rows, started intents, toasts and whether the activity finishes. school(app, 2025262) has to run
 * before the activity is built, because the grouping and the share step both depend on the current
 * term it sets. The rows helper flattens every adapter row into one string so that the whole
 * grouped layout can be compared in one assertion.
 */
package com.zenlebex.timetable.ui.score;

import static com.zenlebex.timetable.ui.exam.ExamListJobTest.idle;
import static com.zenlebex.timetable.ui.exam.ExamListJobTest.school;
import static com.zenlebex.timetable.ui.exam.ExamListJobTest.started;
import static com.zenlebex.timetable.ui.exam.ExamListJobTest.texts;
import static com.zenlebex.youjia.TestLooper.settle;
import static com.zenlebex.youjia.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zenlebex.timetable.model.Score;
import com.zenlebex.timetable.provider.TimetableDatabaseHelper;
import com.zenlebex.timetable.ui.edu.GetAcademicAuthInfoActivity;
import com.zenlebex.timetable.ui.exam.ExamListJobTest;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.ui.pickschool.PickSchoolV3Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The score list grouped by term, its refresh, and sharing scores as a picture. */
@RunWith(RobolectricTestRunner.class)
public class ScoreJobTest {
    /**
     * The Robolectric application, used for the database helper and the login and school helpers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with a logged-in user. The arguments are
        // passed as ExamListJobTest defines them.
        ExamListJobTest.login(app, 10, 0);
    }

    /**
     * Builds an unsaved Score with only the name, grade and term set. The tests group scores by
     * the two terms 2025261 and 2025262.
     */
    private static Score score(String name, String grade, int term) {
        Score s = new Score();
        s.cname = name;
        s.grade = grade;
        s.term = term;
        return s;
    }

    /**
     * Inserts four scores in one addScores call: two in each term, one of them with a word grade
     * instead of a number.
     */
    private void scores() {
        TimetableDatabaseHelper.getHelper(app).addScores(Arrays.asList(score("高等数学", "86", 2025261),
                score("线性代数", "78", 2025262), score("军事理论", "优秀", 2025261), score("大学物理", "81", 2025262)));
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Calls getView with a null convertView, so every row, including the term header rows, is
        // bound fresh. The expected strings show each text of a row followed by a bar.
        for (int i = 0; i < list.getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    @Test
    public void scoresGroupByTermAndRefreshPicksSchoolOrImports() throws Exception {
        // setup() takes the activity through create, start and resume before the buttons are
        // looked up.
        ScoreActivity a = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        final View refresh = a.findViewById(R.id.btn_click_refresh);
        // waitFor keeps looping until the empty state's refresh button is both wired and shown.
        assertTrue(waitFor(() -> refresh.hasOnClickListeners() && refresh.isShown()));
        refresh.performClick();
        // With no school chosen yet, refresh sends the user to the school picker rather than
        // importing.
        assertEquals(PickSchoolV3Activity.class.getName(), started(sa.getNextStartedActivity()));

        // Makes 2025262 the current term; the expected rows below label it as this term.
        school(app, 2025262);
        settle();
        scores();
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        // 6 = the four scores plus one header row for each of the two terms.
        assertTrue(waitFor(() -> list.getCount() == 6));
        // The current term comes first under its "this term" header. The older term follows under
        // its full label, with 2025261 rendered as the first term of 2025-2026.
        assertEquals("本学期|线性代数|78|大学物理|81|2025-2026学年第一学期|高等数学|86|军事理论|优秀|", rows(list));
        sa.clickMenuItem(R.id.menu_refresh_score);
        ShadowActivity.IntentForResult auth = sa.getNextStartedActivityForResult();
        // Refresh from the menu asks for academic credentials for result, with target SCORE and
        // request code 100.
        assertEquals(GetAcademicAuthInfoActivity.class.getName() + " SCORE 100", started(auth.intent) + " " + auth.intent.getStringExtra("target") + " " + auth.requestCode);
        sa.clickMenuItem(R.id.menu_share_score);
        assertEquals(ScoreShareActivity.class.getName(), started(sa.getNextStartedActivity()));
    }

    @Test
    public void shareHidesChosenGradesAndSharesThePictureWithTheMood() throws Exception {
        school(app, 2025262);
        scores();
        ScoreShareActivity a = Robolectric.buildActivity(ScoreShareActivity.class).setup().get();
        // The share steps are fragments found by the tags "1_step" and "2_step".
        Fragment step1 = a.getSupportFragmentManager().findFragmentByTag("1_step");
        final ListView list = (ListView) step1.getView().findViewById(android.R.id.list);
        // Only the current term's two scores are listed. Checking the child count as well makes
        // sure the rows are laid out, so getChildAt(0) returns a real row.
        assertTrue(waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2));
        View row = list.getChildAt(0);
        // Clicking a row hides its grade: the mosaic becomes visible and the row's texts drop the
        // grade "78".
        list.performItemClick(row, 0, 0);
        assertEquals("线性代数|", texts(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.mosaic_image).getVisibility());

        step1.getView().findViewById(R.id.next_step_button).performClick();
        // idle runs pending main-looper work, so the fragment transaction to step 2 commits before
        // that fragment is looked up.
        idle();
        View step2 = a.getSupportFragmentManager().findFragmentByTag("2_step").getView();
        step2.findViewById(R.id.share_button).performClick();
        // Share is refused with a toast until an emotion is chosen.
        assertEquals("请选择一个表情", ShadowToast.getTextOfLatestToast());
        idle();
        // Tapping the third emotion checks its checkbox. The share text expected below is the one
        // paired with that emotion.
        step2.findViewById(R.id.emotion3).performClick();
        assertTrue(((CheckBox) step2.findViewById(R.id.emotion3_checkbox)).isChecked());
        idle();
        step2.findViewById(R.id.share_button).performClick();
        idle();
        // The started activity is a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("呀！我可以安静的做个美男子了。\r\n —— 点击下载「掌上课表」查成绩 http://app.example/m/?src=share_score",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The shared picture is an existing, non-empty file.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // The picture is drawn from the list as the user left it: the first grade hidden.
        assertEquals("线性代数|大学物理|81|", texts(list));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // A successful share shows a toast and finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareKeepsItsStepsWhenRecreated() throws Exception {
        school(app, 2025262);
        scores();
        // Keeps the controller so that the activity can be recreated later.
        ActivityController<ScoreShareActivity> c = Robolectric.buildActivity(ScoreShareActivity.class).setup();
        c.get().getSupportFragmentManager().findFragmentByTag("1_step").getView().findViewById(R.id.next_step_button).performClick();
        idle();
        // recreate runs a configuration change. The step back stack has to be restored, so the
        // count is still 2 afterwards.
        ScoreShareActivity a = c.recreate().get();
        assertEquals(2, a.getSupportFragmentManager().getBackStackEntryCount());
        // The first back press pops step 2. idle lets the pop finish, and the next press closes
        // the activity.
        a.onBackPressed();
        idle();
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareTakesTheCurrentTermElseTheLatestAndLeavesWhenEmpty() throws Exception {
        List<Score> sorted = Arrays.asList(score("A", "1", 2025262), score("B", "2", 2025262), score("C", "3", 2025261));
        // The input is sorted newest term first. When the given term is present, only its scores
        // are returned, here the first two.
        assertEquals(sorted.subList(0, 2), ScoreShareActivity.ScoreShareFragment.getLatestTermScore(sorted, 2025262));
        // 2025271 matches no score, so the latest term, which is the first in the list, is
        // returned instead.
        assertEquals(sorted.subList(0, 2), ScoreShareActivity.ScoreShareFragment.getLatestTermScore(sorted, 2025271));
        // With only the older term present, that term's scores are returned even though the
        // current term is 2025262.
        assertEquals(sorted.subList(2, 3), ScoreShareActivity.ScoreShareFragment.getLatestTermScore(sorted.subList(2, 3), 2025262));

        // With no scores stored, the share screen finishes by itself and shows a toast saying
        // there are no scores for this term.
        ScoreShareActivity a = Robolectric.buildActivity(ScoreShareActivity.class).setup().get();
        assertTrue(waitFor(a::isFinishing));
        assertEquals("没有本学期成绩", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scoresWithoutATermSortAfterTheOthers() {
        List<Score> list = new ArrayList<>();
        // 32 scores, alternating between term 2025261 (even i) and term 0 (odd i): 16 of each.
        for (int i = 0; i < 32; i++) list.add(score("课" + i, "80", i % 2 == 0 ? 2025261 : 0));
        Collections.sort(list);
        // After sorting, index 15 is the last scored term and index 16 the first term 0, so every
        // term-0 score sorts after all the others.
        assertEquals("2025261 0", list.get(15).term + " " + list.get(16).term);
    }
}
