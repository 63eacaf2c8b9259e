package com.zenlebex.timetable.ui.subject;

import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.login;
import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.subject;
import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.widget.SectionsPicker;
import com.zenlebex.youjia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Subject details: its lessons, deleting it, and adding a lesson to it. */
@RunWith(RobolectricTestRunner.class)
public class SubjectDetailJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        login(app, 14, false);
    }

    private SubjectDetailv2Activity open(Subject s) {
        Intent in = new Intent(app, SubjectDetailv2Activity.class).putExtra("com.zenlebex.youjia.subject", s);
        return Robolectric.buildActivity(SubjectDetailv2Activity.class, in).setup().get();
    }

    @Test
    public void listsTheLessonsOfOneSubjectAndDeletesIt() throws Exception {
        Subject s = subject("高等数学", 0, 1, 2, 0);
        Subjects.addSubject(app, s);
        Subjects.addSubject(app, subject("高等数学", 2, 3, 4, 1));
        Subjects.addSubject(app, subject("英语", 2, 5, 6, 0));
        final SubjectDetailv2Activity a = open(s);
        assertEquals("高等数学", ((TextView) a.findViewById(R.id.cname)).getText().toString());
        assertEquals("王老师", ((TextView) a.findViewById(R.id.tname)).getText().toString());
        final ListView list = (ListView) a.findViewById(R.id.list);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(a).clickMenuItem(R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(a::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Subjects.getSubjectsByName(app, "高等数学").size());
        assertEquals(1, Subjects.getAllSubjects(app).size());
    }

    @Test
    public void addsALessonOnThePickedWeekdayThatSurvivesTheNextImport() throws Exception {
        Subject imported = subject("高等数学", 0, 1, 2, 0);
        imported.sourceFrom = 0;
        Subjects.addSubject(app, imported);
        SubjectDetailv2Activity details = open(imported);
        shadowOf(details).clickMenuItem(R.id.menu_add_lesson);
        Intent in = shadowOf(details).getNextStartedActivity();
        SubjectAddActivity a = Robolectric.buildActivity(SubjectAddActivity.class, in.putExtra("weekday", 1)).setup().get();
        Button sections = (Button) a.findViewById(R.id.section_range_button);
        assertEquals("周二 3-4节", sections.getText().toString());

        sections.performClick();
        SectionRangePickerDialog d = (SectionRangePickerDialog) ShadowDialog.getLatestDialog();
        SectionsPicker picker = (SectionsPicker) d.findViewById(R.id.section_range_picker);
        ((NumberPicker) picker.findViewById(R.id.number_picker_weekday)).setValue(4);
        ((NumberPicker) picker.findViewById(R.id.number_picker_section_from)).setValue(7);
        ((NumberPicker) picker.findViewById(R.id.number_picker_section_to)).setValue(8);
        d.onSectionRangeChange(picker.getValue());
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("周五 7-8节", sections.getText().toString());
        assertEquals("周五", ((TextView) a.findViewById(R.id.weekday)).getText().toString());
        ((TextView) a.findViewById(R.id.input_location)).setText("C305");
        a.findViewById(R.id.btn_done).performClick();
        assertTrue(a.isFinishing());
        List<Subject> lessons = Subjects.getSubjectsByWeekday(app, 4);
        assertEquals(1, lessons.size());
        assertEquals("高等数学 王老师 C305 7-8", lessons.get(0).name + " " + lessons.get(0).teacherName + " "
                + lessons.get(0).location + " " + lessons.get(0).sectionFrom + "-" + lessons.get(0).sectionTo);

        Intent add = new Intent(app, SubjectAddActivity.class).putExtra("weekday", 5);
        a = Robolectric.buildActivity(SubjectAddActivity.class, add).setup().get();
        ((TextView) a.findViewById(R.id.input_name)).setText("摄影");
        a.findViewById(R.id.btn_done).performClick();

        // the import replaces the imported rows only
        String json = "{\"ok\":true,\"subject\":[{\"name\":\"大学物理\",\"term\":2014152,\"lessons\":"
                + "[{\"weekday\":3,\"weekFrom\":1,\"weekTo\":16,\"sectionFrom\":1,\"sectionTo\":2}]}]}";
        assertEquals("", Targets.SUBJECT.getResultHandler(app).handleResponse(json));
        assertEquals(0, Subjects.getSubjectsByWeekday(app, 0).size());
        assertEquals(1, Subjects.getSubjectsByWeekday(app, 3).size());
        assertEquals(1, Subjects.getSubjectsByWeekday(app, 4).size());
        assertEquals("摄影", Subjects.getSubjectsByWeekday(app, 5).get(0).name);
    }
}
