/*
 * Robolectric tests for SubjectEditorActivity: plan rows, the two-step SubjectTimeEditorActivity,
 * the class-day dialog, conflict checks and saving. open builds the activity and stores it in a,
 * with the plan container in plans, so the helpers and assertions act on the screen last opened.
 * page builds the intent a tapped free row sends: week 3, a weekday and a section range. The time
 * editor is driven on its own, and its result is handed back with receiveResult, as a real result
 * would be. Saving is checked through Subjects, in places after an import, to show which lessons
 * are kept.
 */
package com.zenlebex.timetable.ui.subject;

import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.login;
import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.subject;
import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.text;
import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.when;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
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

/** Adding and editing a subject: plans, time editor, class-day dialog, conflicts, saving. */
@RunWith(RobolectricTestRunner.class)
public class SubjectEditorJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by each open call, together with plans.
     */
    private SubjectEditorActivity a;
    /**
     * Holds one child view per plan, that is, one lesson time.
     */
    private ViewGroup plans;

    @Before
    public void setUp() throws Exception {
        // Starts the term 14 days ago, so week 3 is the current week in every test.
        login(app, 14, false);
    }

    private void open(Intent in) {
        a = Robolectric.buildActivity(SubjectEditorActivity.class, in).setup().get();
        plans = (ViewGroup) a.findViewById(R.id.plan_container);
    }

    private Intent page(int weekday, int from, int to) {
        // week_from is always 3, the current week, as a page in the day pager would send.
        return new Intent(app, SubjectEditorActivity.class).putExtra("week_from", 3).putExtra("weekday", weekday)
                .putExtra("section_from", from).putExtra("section_to", to);
    }

    private View plan(int i) {
        return plans.getChildAt(i);
    }

    private static void type(View v, int id, String text) {
        ((TextView) v.findViewById(id)).setText(text);
    }

    @Test
    public void addsASubjectOnAMondayPageThatSurvivesTheNextImport() {
        Subjects.addSubject(app, subject("高等数学", 0, 1, 2, 0));
        open(page(0, 5, 6));
        // Each click appends one plan.
        a.findViewById(R.id.btn_add_plan).performClick();
        a.findViewById(R.id.btn_add_plan).performClick();
        // the tapped range first, then the first free pair of that Monday
        assertEquals("周一 5-6节 周一 3-4节", text(plan(0), R.id.section_range_button) + " " + text(plan(1), R.id.section_range_button));

        plan(0).findViewById(R.id.subject_time).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // The time editor is started for result with request code 22.
        assertEquals(22, req.requestCode);
        // Built from the request intent, as the real start would be. Its first step sets weeks and
        // the odd/even choice; the second sets weekday and sections.
        Activity t = Robolectric.buildActivity(SubjectTimeEditorActivity.class, req.intent).setup().get();
        ((NumberPicker) t.findViewById(R.id.subject_week_to_picker)).setValue(12);
        ((RadioGroup) t.findViewById(R.id.subject_radio_group_oef)).check(R.id.subject_radio_oef_1);
        t.findViewById(R.id.subject_btn_next_step).performClick();
        ((NumberPicker) t.findViewById(R.id.subject_weekday_picker)).setValue(2);
        ((NumberPicker) t.findViewById(R.id.subject_section_from_picker)).setValue(7);
        ((NumberPicker) t.findViewById(R.id.subject_section_to_picker)).setValue(8);
        t.findViewById(R.id.subject_btn_next_step).performClick();
        // Robolectric does not pass results between activities, so the editor's result is handed
        // back by hand.
        shadowOf(a).receiveResult(req.intent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        // Week-to 12 with the first radio gives weeks 3-12, odd weeks. Weekday 2 shows as
        // Wednesday, with sections 7-8.
        assertEquals("3-12周 单周 周三 7-8节", text(plan(0), R.id.subject_time));

        type(a.getWindow().getDecorView(), R.id.input_name, "数据结构");
        type(a.getWindow().getDecorView(), R.id.teacher_name, "李老师");
        type(plan(0), R.id.subject_location, "B203");
        type(plan(1), R.id.subject_location, "B204");
        // Saving opens the subject's details and closes the editor.
        a.findViewById(R.id.btn_done).performClick();
        assertEquals(SubjectDetailv2Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // Runs an import that holds only 物理, to check that the new lessons are kept.
        String json = "{ok:true,subject:[{name:'物理',term:2014152,lessons:[{weekday:3,weekFrom:1,weekTo:16,sectionFrom:1,sectionTo:2}]}]}";
        assertEquals("", Targets.SUBJECT.getResultHandler(app).handleResponse(json));
        String saved = "";
        for (Subject s : Subjects.getSubjectsByName(app, "数据结构")) saved += s.teacherName + " " + s.location + " " + when(s) + " " + s.oddEvenFlag + ";";
        // Plan 1 kept its defaults: Monday 3-4 from week 3 to week 16, every week. Plan 0 carries
        // the edited time and flag 1.
        assertEquals("李老师 B204 0 3-4 3-16 0;李老师 B203 2 7-8 3-12 1;", saved);
    }

    @Test
    public void classDayDialogMovesThePlanAndEditKeepsTheOtherLessons() {
        Subjects.addSubject(app, subject("英语", 1, 1, 2, 0));
        Subject second = subject("英语", 3, 3, 4, 0);
        Subjects.addSubject(app, second);
        // Editing a subject loads one plan for each lesson of that name, so two plans here.
        open(new Intent(app, SubjectEditorActivity.class).putExtra("com.zenlebex.youjia.subject", second));
        assertEquals(2, plans.getChildCount());

        plan(0).findViewById(R.id.class_day_button).performClick();
        ClassDayPickerDialog d = (ClassDayPickerDialog) ShadowDialog.getLatestDialog();
        GridView weeks = (GridView) d.findViewById(R.id.select_weeks_grid);
        // Week cells are zero-based: position 1 is week 2 and position 11 is week 12. The saved
        // range below is 2-12.
        weeks.performItemClick(null, 1, 1);
        weeks.performItemClick(null, 11, 11);
        // A cell the grid reuses for another week shows that week.
        assertEquals("12", ((TextView) weeks.getAdapter().getView(11, weeks.getAdapter().getView(0, null, weeks), weeks)).getText().toString());
        ((GridView) d.findViewById(R.id.select_weekday_grid)).performItemClick(null, 4, 4);
        // Even weeks, saved as flag 2.
        d.findViewById(R.id.week_even).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("周五", text(plan(0), R.id.weekday));

        // Deleting the second plan means the saved subject ends up with a single lesson.
        plan(1).findViewById(R.id.btn_delete).performClick();
        type(a.getWindow().getDecorView(), R.id.teacher_name, "张老师");
        a.findViewById(R.id.btn_done).performClick();
        Subject s = Subjects.getAllSubjects(app).get(0);
        assertEquals(1, Subjects.getAllSubjects(app).size());
        // The lesson kept its sections 1-2 and took the dialog's Friday (weekday 4), weeks 2-12
        // and even flag, together with the new teacher.
        assertEquals("英语 张老师 4 1-2 2-12 2", s.name + " " + s.teacherName + " " + when(s) + " " + s.oddEvenFlag);
    }

    @Test
    public void timeEditKeepsTheWeekFlag() {
        // Flag 2 is set so that the test can show the time editor keeps it.
        Subject s = subject("化学", 2, 1, 2, 2);
        Subjects.addSubject(app, s);
        open(new Intent(app, SubjectEditorActivity.class).putExtra("com.zenlebex.youjia.subject", s));
        plan(0).findViewById(R.id.subject_time).performClick();
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity t = Robolectric.buildActivity(SubjectTimeEditorActivity.class, req).setup().get();
        // Passes the first step unchanged and edits only the section end.
        t.findViewById(R.id.subject_btn_next_step).performClick();
        ((NumberPicker) t.findViewById(R.id.subject_section_to_picker)).setValue(3);
        t.findViewById(R.id.subject_btn_next_step).performClick();
        shadowOf(a).receiveResult(req, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        a.findViewById(R.id.btn_done).performClick();
        s = Subjects.getAllSubjects(app).get(0);
        // Sections become 1-3 while weekday, weeks 1-20 and flag 2 stay as they were.
        assertEquals("2 1-3 1-20 2", when(s) + " " + s.oddEvenFlag);
    }

    @Test
    public void warnsOnConflictsAndRefusesIncompleteInput() {
        open(page(1, 1, 2));
        // With no plan at all, done refuses with a toast.
        a.findViewById(R.id.btn_done).performClick();
        assertEquals("至少要有一个上课时间", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_add_plan).performClick();
        // With a plan but no name or location, both fields get an error and nothing is stored.
        a.findViewById(R.id.btn_done).performClick();
        assertTrue(((TextView) a.findViewById(R.id.input_name)).getError() != null);
        assertTrue(((TextView) plan(0).findViewById(R.id.subject_location)).getError() != null);
        assertEquals(0, Subjects.getAllSubjects(app).size());

        Subjects.addSubject(app, subject("体育", 1, 1, 2, 0));
        // A time-editor result that asks for Tuesday sections 2-3.
        Intent result = new Intent().putExtra("com.zenlebex.youjia.subject", subject(null, 1, 2, 3, 0));
        plan(0).findViewById(R.id.subject_time).performClick();
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        // 2-3 overlaps 体育 at 1-2, so the toast names that subject and the plan stays.
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, result);
        assertEquals("这个时间已经有课：体育", ShadowToast.getTextOfLatestToast());
        assertEquals(1, plans.getChildCount());

        Subjects.addSubject(app, subject("美术", 1, 3, 3, 0));
        Subjects.addSubject(app, subject("音乐", 1, 2, 4, 0));
        // Now 2-3 overlaps 体育, 美术 at 3 and 音乐 at 2-4. The toast then reports two or more subjects,
        // and the plan is removed.
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, result);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("这个时间已经有两门以上的课"));
        assertEquals(0, plans.getChildCount());
    }
}
