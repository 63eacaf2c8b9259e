/*
 * Builds, one per test, screens that no code in the app launches: the tablet home with its module
 * drawer, the section time editor, the older subject details and the palette demo. The static
 * block starts the local test server once for the JVM. Login state comes from the account tests'
 * reset helper, and subjects are added straight to the provider. Each test builds its activity
 * with Robolectric and checks its views, its toasts, the intents it starts or the result it
 * returns, polling through waitFor where work finishes off the main thread.
 */
package com.zenlebex.youjia.pad;

import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.subject;
import static com.zenlebex.youjia.TestLooper.waitFor;
import static com.zenlebex.youjia.ui.account.AccountJobTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.zenlebex.timetable.model.SectionTime;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.ui.exam.ExamListFragment;
import com.zenlebex.timetable.ui.subject.*;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.demo.PaletteDemoActivity;
import com.zenlebex.youjia.model.Module;
import com.zenlebex.youjia.ui.account.SectionTimeEditorActivity;
import com.zenlebex.youjia.ui.settings.SettingsActivity;
import com.zenlebex.youjia.ui.show.ShowMySubjectActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The screens nothing in the tree starts: the tablet home, the section time editor, the older subject details, the palette demo. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensJobTest {
    static {
        // start marks a system property, so the server runs once however many test classes call
        // it.
        TestServer.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void padHomeDrawerListsTheModulesShowsTheFirstAndOpensEachChosenOne() {
        // The real name set here is what the drawer header shows.
        reset("cydx").setRealname("林晓");
        MainActivity pad = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) pad.findViewById(R.id.module_container);
        // The first module's fragment is added asynchronously, so the check polls.
        assertTrue(waitFor(() -> pad.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SubjectV2Fragment));
        assertEquals("林晓", text(pad.findViewById(R.id.realname)));
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            labels.add(((Module) drawer.getItemAtPosition(i)).label);
        }
        // The drawer lists the school's modules in config order; position 1 is exams and position
        // 3 is 晒课表.
        assertEquals(asList("课程表", "考试", "成绩", "晒课表", "校园新闻", "校历"), labels);
        assertEquals("课程表", pad.getSupportActionBar().getTitle().toString());

        // Choosing exams swaps the content fragment and the title.
        drawer.performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> pad.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ExamListFragment));
        assertEquals("考试", pad.getSupportActionBar().getTitle().toString());
        // 晒课表 opens its own activity instead of a fragment.
        drawer.performItemClick(null, 3, 3);
        assertEquals(ShowMySubjectActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
        pad.enterSettings(null);
        assertEquals(SettingsActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sectionTimeEditorReturnsTheTimesAndRefusesAnEndBeforeTheStart() {
        // Section 3, running from 10:10 to 10:55.
        Intent i = new Intent(app, SectionTimeEditorActivity.class)
                .putExtra("com.zenlebex.youjia.section_time", new SectionTime(3, "10:10", "10:55"));
        SectionTimeEditorActivity e = Robolectric.buildActivity(SectionTimeEditorActivity.class, i).setup().get();
        NumberPicker endHour = (NumberPicker) e.findViewById(R.id.end_hour), endMinute = (NumberPicker) e.findViewById(R.id.end_minute);
        // Minute pickers count in five-minute steps: 10 becomes 2 and 55 becomes 11; hours are
        // shown as they are.
        assertEquals(asList(10, 2, 11), asList(((NumberPicker) e.findViewById(R.id.start_hour)).getValue(),
                ((NumberPicker) e.findViewById(R.id.start_minute)).getValue(), endMinute.getValue()));
        // An end of 9:55 falls before the 10:10 start, so done is refused and the screen stays
        // open.
        endHour.setValue(9);
        tap(e, R.string.done);
        assertEquals("时间不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        // An end hour of 11 and minute step 1 give 11:05.
        endHour.setValue(11);
        endMinute.setValue(1);
        tap(e, R.string.done);
        assertTrue(e.isFinishing());
        SectionTime t = (SectionTime) shadowOf(e).getResultIntent().getSerializableExtra("com.zenlebex.youjia.section_time");
        // The section number and start time come back unchanged, with the new end.
        assertEquals(asList(3, "10:10", "11:05"), asList(t.section, t.getStartTime(), t.getEndTime()));
    }

    @Test
    public void olderSubjectDetailsShowTheSubjectAllItsLessonsAndOpenTheEditor() {
        reset(null).setEntered(true);
        // The id returned for the first lesson opens the details; the second lesson shares its
        // name and the third does not.
        int id = Subjects.addSubject(app, subject("高等数学", 1, 1, 2, 0));
        Subjects.addSubject(app, subject("高等数学", 3, 3, 4, 0));
        Subjects.addSubject(app, subject("英语", 2, 1, 2, 0));
        SubjectDetailsActivity a = Robolectric.buildActivity(SubjectDetailsActivity.class,
                new Intent(app, SubjectDetailsActivity.class).putExtra("subject_id", id)).setup().get();
        assertEquals(asList("高等数学", "王老师"), asList(text(a.findViewById(R.id.cname)), text(a.findViewById(R.id.tname))));
        ListView lessons = (ListView) a.findViewById(android.R.id.list);
        // The lesson list fills asynchronously; only this subject's two lessons are listed.
        assertTrue(waitFor(() -> lessons.getAdapter() != null && lessons.getCount() == 2));
        shadowOf(a).clickMenuItem(R.id.menu_edit);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(SubjectEditorActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the shown subject, checked by its _id.
        assertEquals(id, ((Subject) edit.getParcelableExtra("com.zenlebex.youjia.subject"))._id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paletteDemoColoursThePanesFromThePickedPictureAndPassesOverAnUnreadableFile() {
        reset(null).setEntered(true);
        PaletteDemoActivity a = Robolectric.buildActivity(PaletteDemoActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_pick_image);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri text = Uri.parse("content://media/external/images/media/8");
        // Bytes that are not an image; receiving them must not close the demo.
        shadowOf(app.getContentResolver()).registerInputStream(text, new ByteArrayInputStream("not a picture".getBytes()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(text));
        assertFalse(a.isFinishing());
        // A solid red 40 by 40 picture, encoded as PNG and served at a second uri.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(220, 20, 30));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/9");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        View vibrant = a.findViewById(R.id.pane_vibrant);
        assertTrue(waitFor(() -> vibrant.getBackground() instanceof ColorDrawable));
        // The expected colour is computed with the same Palette library from the same bitmap, so
        // the pane must match its vibrant swatch.
        assertEquals(Palette.from(red).generate().getVibrantSwatch().getRgb(), ((ColorDrawable) vibrant.getBackground()).getColor());
    }
}
