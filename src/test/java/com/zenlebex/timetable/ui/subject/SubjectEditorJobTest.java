package com.zenlebex.timetable.ui.subject;

import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.login;
import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.subject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.youjia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Adding and editing a subject: plans, the time editor, the class-day dialog, conflicts, saving. */
@RunWith(RobolectricTestRunner.class)
public class SubjectEditorJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        login(app, 14, false);
    }

    private SubjectEditorActivity open(int weekday, int from, int to) {
        Intent in = new Intent(app, SubjectEditorActivity.class).putExtra("week_from", 3).putExtra("weekday", weekday)
                .putExtra("section_from", from).putExtra("section_to", to);
        return Robolectric.buildActivity(SubjectEditorActivity.class, in).setup().get();
    }

    private static String label(LinearLayout plans, int i) {
        return ((Button) plans.getChildAt(i).findViewById(R.id.section_range_button)).getText().toString();
    }

    @Test
    public void addsASubjectOnAMondayPageThatSurvivesTheNextImport() {
        Subjects.addSubject(app, subject("高等数学", 0, 1, 2, 0));
        SubjectEditorActivity a = open(0, 5, 6);
        LinearLayout plans = (LinearLayout) a.findViewById(R.id.plan_container);
        a.findViewById(R.id.btn_add_plan).performClick();
        a.findViewById(R.id.btn_add_plan).performClick();
        // the tapped range first, then the first free pair of that Monday
        assertEquals("周一 5-6节", label(plans, 0));
        assertEquals("周一 3-4节", label(plans, 1));

        plans.getChildAt(0).findViewById(R.id.subject_time).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(22, req.requestCode);
        Activity t = Robolectric.buildActivity(SubjectTimeEditorActivity.class, req.intent).setup().get();
        ((NumberPicker) t.findViewById(R.id.subject_week_to_picker)).setValue(12);
        t.findViewById(R.id.subject_btn_next_step).performClick();
        ((NumberPicker) t.findViewById(R.id.subject_weekday_picker)).setValue(2);
        ((NumberPicker) t.findViewById(R.id.subject_section_from_picker)).setValue(7);
        ((NumberPicker) t.findViewById(R.id.subject_section_to_picker)).setValue(8);
        t.findViewById(R.id.subject_btn_next_step).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(t).getResultIntent());
        assertEquals("3-12周 周三 7-8节", ((TextView) plans.getChildAt(0).findViewById(R.id.subject_time)).getText().toString());

        ((TextView) a.findViewById(R.id.input_name)).setText("数据结构");
        ((TextView) a.findViewById(R.id.teacher_name)).setText("李老师");
        ((TextView) plans.getChildAt(0).findViewById(R.id.subject_location)).setText("B203");
        ((TextView) plans.getChildAt(1).findViewById(R.id.subject_location)).setText("B204");
        a.findViewById(R.id.btn_done).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(SubjectDetailv2Activity.class.getName(), details.getComponent().getClassName());
        assertTrue(a.isFinishing());

        String json = "{\"ok\":true,\"subject\":[{\"name\":\"大学物理\",\"term\":2014152,\"lessons\":"
                + "[{\"weekday\":3,\"weekFrom\":1,\"weekTo\":16,\"sectionFrom\":1,\"sectionTo\":2}]}]}";
        assertEquals("", Targets.SUBJECT.getResultHandler(app).handleResponse(json));
        List<Subject> saved = Subjects.getSubjectsByName(app, "数据结构");
        assertEquals(2, saved.size());
        StringBuilder sb = new StringBuilder();
        for (Subject s : saved) sb.append(s.teacherName + " " + s.location + " " + s.weekday + " " + s.sectionFrom + "-"
                + s.sectionTo + " " + s.weekFrom + "-" + s.weekTo + ";");
        assertEquals("李老师 B204 0 3-4 3-16;李老师 B203 2 7-8 3-12;", sb.toString());
    }

    @Test
    public void classDayDialogMovesThePlanAndEditKeepsTheOtherLessons() {
        Subjects.addSubject(app, subject("英语", 1, 1, 2, 0));
        Subject second = subject("英语", 3, 3, 4, 0);
        Subjects.addSubject(app, second);
        Intent in = new Intent(app, SubjectEditorActivity.class).putExtra("com.zenlebex.youjia.subject", second);
        SubjectEditorActivity a = Robolectric.buildActivity(SubjectEditorActivity.class, in).setup().get();
        LinearLayout plans = (LinearLayout) a.findViewById(R.id.plan_container);
        assertEquals(2, plans.getChildCount());
        assertEquals("英语", ((TextView) a.findViewById(R.id.input_name)).getText().toString());

        plans.getChildAt(0).findViewById(R.id.class_day_button).performClick();
        ClassDayPickerDialog d = (ClassDayPickerDialog) ShadowDialog.getLatestDialog();
        GridView weeks = (GridView) d.findViewById(R.id.select_weeks_grid);
        weeks.performItemClick(null, 1, 1);
        weeks.performItemClick(null, 11, 11);
        ((GridView) d.findViewById(R.id.select_weekday_grid)).performItemClick(null, 4, 4);
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("周五", ((TextView) plans.getChildAt(0).findViewById(R.id.weekday)).getText().toString());

        plans.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        ((TextView) a.findViewById(R.id.teacher_name)).setText("张老师");
        a.findViewById(R.id.btn_done).performClick();
        List<Subject> saved = Subjects.getSubjectsByName(app, "英语");
        assertEquals(1, saved.size());
        Subject s = saved.get(0);
        assertEquals("张老师 4 1-2 2-12", s.teacherName + " " + s.weekday + " " + s.sectionFrom + "-" + s.sectionTo + " "
                + s.weekFrom + "-" + s.weekTo);
    }

    @Test
    public void warnsOnConflictsAndRefusesIncompleteInput() {
        SubjectEditorActivity a = open(1, 1, 2);
        a.findViewById(R.id.btn_done).performClick();
        assertEquals("至少要有一个上课时间", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_add_plan).performClick();
        LinearLayout plans = (LinearLayout) a.findViewById(R.id.plan_container);
        a.findViewById(R.id.btn_done).performClick();
        assertTrue(((TextView) a.findViewById(R.id.input_name)).getError() != null);
        assertTrue(((TextView) plans.getChildAt(0).findViewById(R.id.subject_location)).getError() != null);
        assertEquals(0, Subjects.getAllSubjects(app).size());

        Subjects.addSubject(app, subject("体育", 1, 1, 2, 0));
        Subject time = subject(null, 1, 2, 3, 0);
        Intent result = new Intent().putExtra("com.zenlebex.youjia.subject", time);
        plans.getChildAt(0).findViewById(R.id.subject_time).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, result);
        assertEquals("这个时间已经有课：体育", ShadowToast.getTextOfLatestToast());
        assertEquals(1, plans.getChildCount());

        Subjects.addSubject(app, subject("美术", 1, 3, 3, 0));
        Subjects.addSubject(app, subject("音乐", 1, 2, 4, 0));
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, result);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("这个时间已经有两门以上的课"));
        assertEquals(0, plans.getChildCount());
    }
}
