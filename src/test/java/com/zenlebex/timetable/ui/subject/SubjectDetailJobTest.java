/*
 * Robolectric tests for SubjectDetailv2Activity and SubjectAddActivity. open logs in, stores the
 * given subject and starts the detail screen with it as a Parcelable extra. The tests check that
 * the detail screen lists the subject's lessons, that delete removes them and finishes the screen,
 * and that a reminder for a deleted subject closes at once. They also add lessons through the
 * section range picker. The last test runs an import through Targets.SUBJECT and checks that the
 * lessons added by hand survive it while the imported one is replaced.
 */
package com.zenlebex.timetable.ui.subject;

import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.login;
import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.subject;
import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.when;
import static com.zenlebex.youjia.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.widget.SectionsPicker;
import com.zenlebex.youjia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Subject details: its lessons, deleting it, and adding a lesson to it (SubjectAddActivity). */
@RunWith(RobolectricTestRunner.class)
public class SubjectDetailJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Logs in for week 3, 14 days into the term, before inserting the subject, because added
     * lessons take that week.
     */
    private SubjectDetailv2Activity open(Subject s) throws Exception {
        login(app, 14, false);
        Subjects.addSubject(app, s);
        Intent in = new Intent(app, SubjectDetailv2Activity.class).putExtra("com.zenlebex.youjia.subject", s);
        return Robolectric.buildActivity(SubjectDetailv2Activity.class, in).setup().get();
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void listsTheLessonsOfOneSubjectAndDeletesIt() throws Exception {
        // Stores a second lesson of the same name and a lesson of another subject before open adds
        // the subject being shown.
        Subjects.addSubject(app, subject("高等数学", 2, 3, 4, 1));
        Subjects.addSubject(app, subject("英语", 2, 5, 6, 0));
        final SubjectDetailv2Activity a = open(subject("高等数学", 0, 1, 2, 0));
        assertEquals("高等数学 王老师", text((TextView) a.findViewById(R.id.cname)) + " " + text((TextView) a.findViewById(R.id.tname)));
        final ListView list = (ListView) a.findViewById(R.id.list);
        // Two rows: both lessons named 高等数学, without the English lesson.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());

        // Takes the stored id before deleting, for the reminder intent below.
        int id = Subjects.getSubjectsByName(app, "高等数学").get(0)._id;
        shadowOf(a).clickMenuItem(R.id.menu_delete);
        // Delete asks for confirmation; only the positive button removes the subject.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("英语", Subjects.getAllSubjects(app).get(0).name);
        assertEquals(1, Subjects.getAllSubjects(app).size());
        // A reminder of the deleted subject opens nothing.
        Intent reminder = new Intent(app, SubjectDetailv2Activity.class).putExtra("is_from_notification", true).putExtra("subject_id", id);
        // A notification intent for an id that no longer exists finishes the detail screen
        // straight away.
        assertTrue(Robolectric.buildActivity(SubjectDetailv2Activity.class, reminder).setup().get().isFinishing());
    }

    @Test
    public void addsALessonOnThePickedWeekdayThatSurvivesTheNextImport() throws Exception {
        Subject imported = subject("高等数学", 0, 1, 2, 0);
        // sourceFrom 0 marks this lesson as one the next import replaces.
        imported.sourceFrom = 0;
        SubjectDetailv2Activity details = open(imported);
        shadowOf(details).clickMenuItem(R.id.menu_add_lesson);
        // The add-lesson intent from the details screen gets weekday 1, which shows as Tuesday,
        // with sections 3-4 prefilled.
        Intent in = shadowOf(details).getNextStartedActivity().putExtra("weekday", 1);
        SubjectAddActivity a = Robolectric.buildActivity(SubjectAddActivity.class, in).setup().get();
        TextView sections = (TextView) a.findViewById(R.id.section_range_button);
        assertEquals("周二 3-4节", text(sections));

        sections.performClick();
        SectionRangePickerDialog d = (SectionRangePickerDialog) ShadowDialog.getLatestDialog();
        SectionsPicker picker = (SectionsPicker) d.findViewById(R.id.section_range_picker);
        ((NumberPicker) picker.findViewById(R.id.number_picker_weekday)).setValue(4);
        ((NumberPicker) picker.findViewById(R.id.number_picker_section_from)).setValue(7);
        ((NumberPicker) picker.findViewById(R.id.number_picker_section_to)).setValue(8);
        // Without this call, the dialog would not take the picker values, and the text below would
        // not change.
        d.onSectionRangeChange(picker.getValue()); // what the picker reports on a change
        d.findViewById(R.id.btn_ok).performClick();
        // Picker weekday 4 shows as Friday, both on the range button and in the weekday field.
        assertEquals("周五 7-8节 周五", text(sections) + " " + text((TextView) a.findViewById(R.id.weekday)));
        ((TextView) a.findViewById(R.id.input_location)).setText("C305");
        a.findViewById(R.id.btn_done).performClick();
        assertTrue(a.isFinishing());

        // Opened without a subject extra. Weekday 5 is passed, and the saved lesson below has
        // weekday 5.
        a = Robolectric.buildActivity(SubjectAddActivity.class, new Intent(app, SubjectAddActivity.class).putExtra("weekday", 5)).setup().get();
        // Without a name the screen stays, with the input.
        a.findViewById(R.id.btn_done).performClick();
        // The name is required: done leaves the screen open, keeping what was typed.
        assertFalse(a.isFinishing());
        ((TextView) a.findViewById(R.id.input_name)).setText("摄影");
        a.findViewById(R.id.btn_done).performClick();

        // An import response that holds only one subject, 物理.
        String json = "{ok:true,subject:[{name:'物理',term:2014152,lessons:[{weekday:3,weekFrom:1,weekTo:16,sectionFrom:1,sectionTo:2}]}]}";
        // An empty string from handleResponse marks a handled response.
        assertEquals("", Targets.SUBJECT.getResultHandler(app).handleResponse(json));
        String left = "";
        for (Subject s : Subjects.getAllSubjects(app)) left += s.name + " " + s.location + " " + when(s) + ";";
        // The imported 物理 has no location, so it shows as null. Both hand-added lessons stay, held
        // only in week 3, while the imported lesson with sourceFrom 0 is gone.
        assertEquals("物理 null 3 1-2 1-16;高等数学 C305 4 7-8 3-3;摄影  5 3-4 3-3;", left);
    }
}
