/*
 * Drives the exam-adding list and the exam editor in Robolectric against the test server started
 * in the static block, and checks list contents, toasts, started intents and the rows that reach
 * the timetable database. Each test begins with a fresh login in setUp, which passes the login and
 * both database helper classes to TestProcess.drop, and only then fetches db. Results that depend
 * on server data or filtering are polled with waitFor. Dialog and click effects are flushed with
 * idle on the main looper before they are checked.
 */
package com.zenlebex.timetable.ui.exam;

import static com.zenlebex.timetable.ui.exam.ExamListJobTest.idle;
import static com.zenlebex.youjia.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.model.ExamRemark;
import com.zenlebex.timetable.model.TopExam;
import com.zenlebex.timetable.provider.TimetableDatabaseHelper;
import com.zenlebex.timetable.provider.TopExamDatabaseHelper;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.ui.account.AccountJobTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adding exams from the popular list or by name, and the exam editor. */
@RunWith(RobolectricTestRunner.class)
public class ExamEditorJobTest {
    static {
        // Runs once when the class loads, before any activity asks for the common exams or the
        // upload test sends its request.
        TestServer.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private TimetableDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // Order matters: login passes TimetableDatabaseHelper to TestProcess.drop, so db must be
        // fetched afterwards to be the helper the activities use.
        ExamListJobTest.login(app, 10, 0);
        db = TimetableDatabaseHelper.getHelper(app);
    }

    /**
     * Reads only even child indices, so it expects remark EditTexts to alternate with other views.
     * Three fields give "准考证号|姓名|其他信息|". An even child that is not an EditText throws
     * ClassCastException.
     */
    private static String hints(ExamEditorActivity e) {
        String s = "";
        for (int i = 0; i < e.remarksContainer.getChildCount(); i += 2) s += ((EditText) e.remarksContainer.getChildAt(i)).getHint() + "|";
        return s;
    }

    @Test
    public void addListFiltersAddsRemovesAndOpensTheEditor() throws Exception {
        List<TopExam> tops = new ArrayList<>();
        for (String name : new String[]{"全国计算机二级", "英语四级", "高等数学"}) {
            tops.add(new TopExam());
            tops.get(tops.size() - 1).setName(name);
        }
        TopExamDatabaseHelper.getInstance(app).bulkInsert(tops);
        ExamAddListActivity a = Robolectric.buildActivity(ExamAddListActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.exam_add_list_top_listview);
        // the three stored, then the four common exams from the app server, CET-4 first
        assertTrue(waitFor(() -> list.getCount() == 3 + 4 + 1));
        // The list has a header view, which is the +1 in the count above, so rows are read from
        // the wrapped adapter, where index 0 is the first exam.
        final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("全国大学英语四级考试(CET-4)", ((TopExam) rows.getItem(0)).getName());
        TextView search = (TextView) a.findViewById(R.id.exam_add_list_search_edit);
        search.setText("数学");
        // Filtering is asynchronous, so the test polls until only the matching row is left.
        assertTrue(waitFor(() -> rows.getCount() == 1));
        assertEquals("添加考试 \"数学\"", ((TextView) a.findViewById(R.id.exam_add_list_add_hint)).getText().toString());
        TextView add = (TextView) rows.getView(0, null, list).findViewById(R.id.btn_add);
        // The same button toggles. The first click stores the exam and selects the button, and the
        // second deletes it and clears the selection.
        add.performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("高等数学", db.findExams().get(0).getName());
        assertTrue(add.isSelected());
        add.performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(db.findExams().isEmpty());
        assertFalse(add.isSelected());

        // A CET exam needs its remarks: it opens the editor.
        search.setText("CET-4");
        assertTrue(waitFor(() -> rows.getCount() == 1));
        rows.getView(0, null, list).findViewById(R.id.btn_add).performClick();
        // For this exam the click stores nothing. It starts the editor with the exam as a
        // serializable extra and finishes the list, so the database stays empty.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals("全国大学英语四级考试(CET-4)", ((Exam) edit.getSerializableExtra("com.zenlebex.youjia.exam")).getName());
        assertTrue(a.isFinishing() && db.findExams().isEmpty());

        // A new list activity is built because the previous one is finishing.
        a = Robolectric.buildActivity(ExamAddListActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.exam_add_list_search_edit)).setText("毛概");
        // A name that matches no row is added through the add wrapper, which opens the editor with
        // is_for_edit_exam_remark set to true.
        a.findViewById(R.id.exam_add_list_add_wrapper).performClick();
        edit = shadowOf(a).getNextStartedActivity();
        assertEquals(ExamEditorActivity.class.getName() + " 毛概 true", ExamListJobTest.started(edit) + " "
                + ((Exam) edit.getSerializableExtra("com.zenlebex.youjia.exam")).getName() + " " + edit.getBooleanExtra("is_for_edit_exam_remark", false));
    }

    @Test
    public void searchTypedBeforeTheCommonExamsArriveFiltersThem() {
        // Built with create only and searched at once, so the filter text exists before the common
        // exams arrive. Once they do, two rows plus the header must remain, with CET-6 at position
        // 1 because position 0 is the header.
        ExamAddListActivity a = Robolectric.buildActivity(ExamAddListActivity.class).create().get();
        ((TextView) a.findViewById(R.id.exam_add_list_search_edit)).setText("英语");
        ListView list = (ListView) a.findViewById(R.id.exam_add_list_top_listview);
        assertTrue(waitFor(() -> list.getCount() == 2 + 1));
        assertEquals("全国大学英语六级考试(CET-6)", ((TopExam) list.getItemAtPosition(1)).getName());
    }

    @Test
    public void uploadRefusedByTheServerReachesTheListenerWithItsError() throws Exception {
        Login login = AccountJobTest.endedSession();
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand back the error.
        VolleyError[] refused = {null};
        login.uploadExam(ExamListJobTest.exam("线性代数", "2030-03-15", "C305"), e -> refused[0] = e);
        assertTrue(waitFor(() -> refused[0] != null));
        assertEquals("登录已过期,请重新登录", refused[0].getMessage());
    }

    @Test
    public void editorAddsWithCetRemarksEditsAndAsksBeforeLeaving() throws Exception {
        Exam typed = new Exam();
        typed.setName("毛概");
        Intent intent = new Intent(app, ExamEditorActivity.class).putExtra("com.zenlebex.youjia.exam", typed);
        ExamEditorActivity e = Robolectric.buildActivity(ExamEditorActivity.class, intent).setup().get();
        // The remark fields depend on the typed name. A plain name gives one field, and a CET-like
        // name adds ticket number and name before it.
        assertEquals("其他信息|", hints(e));
        e.inputName.setText("大学英语四级");
        assertEquals("准考证号|姓名|其他信息|", hints(e));
        ((EditText) e.remarksContainer.getChildAt(2)).setText("林晓");
        e.okButton.performClick();
        // An empty location blocks the save and keeps the editor open.
        assertEquals("考试地点不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        e.inputLocation.setText("D101");
        // Runs queued main-looper work between the two clicks so the second okButton click is
        // handled.
        idle();
        e.okButton.performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // A successful add returns result code 2 with the exam name under "examname".
        assertEquals("2 大学英语四级", shadowOf(e).getResultCode() + " " + shadowOf(e).getResultIntent().getStringExtra("examname"));
        Exam saved = db.findExams().get(0);
        LocalDate today = LocalDate.now();
        // Untouched pickers give today's date and 9:00-11:00. examDate has a zero-based month,
        // hence the +1. Only the filled name remark appears in remarksLabel.
        assertEquals("大学英语四级 D101 9:00-11:00 " + today.getMonthValue() + "/" + today.getDayOfMonth() + " 姓名：林晓\n",
                saved.getName() + " " + saved.getLocation() + " " + saved.timeString() + " " + (saved.examDate().getMonth() + 1)
                        + "/" + saved.examDate().getDate() + " " + saved.remarksLabel());

        // The stored exam in the editor's pickers; leaving asks first, and only a save stores.
        Exam stored = ExamListJobTest.exam("线性代数", "2030-03-15", "C305");
        stored.setStartTime("14:30");
        stored.setEndTime("16:00");
        db.insertExam(stored);
        // The intent is reused with its exam extra replaced by the stored exam.
        e = Robolectric.buildActivity(ExamEditorActivity.class, intent.putExtra("com.zenlebex.youjia.exam", stored)).setup().get();
        // Month and day pickers hold plain values, while hour, minute and duration hold indices
        // into displayed values. Duration comes from 14:30 to 16:00, so 90.
        assertEquals("3-15 14:30 90", e.inputMonth.getValue() + "-" + e.inputDay.getValue() + " " + e.inputHour.getDisplayedValues()[e.inputHour.getValue()]
                + ":" + e.inputMinute.getDisplayedValues()[e.inputMinute.getValue()] + " " + e.inputDuration.getDisplayedValues()[e.inputDuration.getValue()]);
        e.inputLocation.setText("C306");
        // Back with an edit pending asks first. The negative button keeps the editor open.
        e.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定放弃本次编辑吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(e.isFinishing());
        // The give-up button asks the same way, and confirming finishes without saving, so the
        // stored location stays C305 instead of C306.
        e.findViewById(R.id.exam_editor_giveup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(e.isFinishing());
        assertEquals("C305", db.findExams().get(1).getLocation());
    }

    @Test
    public void remarksFollowTheLatestStoredText() {
        Exam e = new Exam();
        // Remarks are given as JSON text, and remarksLabel must reflect the latest text set, not
        // the first.
        e.setRemarks("[{name:'ticketNo',label:'准考证号',value:'1001'}]");
        assertEquals("准考证号：1001\n", e.remarksLabel());
        e.setRemarks("[{name:'ticketNo',label:'准考证号',value:'2002'}]");
        assertEquals("准考证号：2002\n", e.remarksLabel());
    }

    @Test
    public void editorOpensAStoredCetExamWithItsDateStartAndRemarks() {
        // a month of another length than this one: February, or the 31st of January
        LocalDate day = LocalDate.now().lengthOfMonth() == 31 ? LocalDate.of(2030, 2, 28) : LocalDate.of(2030, 1, 31);
        Exam stored = ExamListJobTest.exam("大学英语四级", day.toString(), "D101");
        stored.setStartTime("14:30");
        // A null end time must not keep the start time from reaching the pickers.
        stored.setEndTime(null);
        stored.setExamRemarks(Arrays.asList(new ExamRemark("ticketNo", "准考证号", "420112345"), new ExamRemark("name", "姓名", "林晓")));
        Intent intent = new Intent(app, ExamEditorActivity.class).putExtra("com.zenlebex.youjia.exam", stored);
        ExamEditorActivity e = Robolectric.buildActivity(ExamEditorActivity.class, intent).setup().get();
        int m = day.getMonthValue();
        // The day picker's maximum is the length of that month in Dates.guessYear, not of the
        // current month. The date above is chosen so the two lengths differ: in a 31-day month it
        // is February 28.
        assertEquals(m + "-" + day.getDayOfMonth() + "/" + Dates.daysOfMonth(Dates.guessYear(m), m) + " 14:30",
                e.inputMonth.getValue() + "-" + e.inputDay.getValue() + "/" + e.inputDay.getMaxValue() + " "
                + e.inputHour.getDisplayedValues()[e.inputHour.getValue()] + ":" + e.inputMinute.getDisplayedValues()[e.inputMinute.getValue()]);
        String values = "";
        // Reads the typed values of every second child, in the stored remark order.
        for (int i = 0; i < e.remarksContainer.getChildCount(); i += 2) values += ((EditText) e.remarksContainer.getChildAt(i)).getText() + "|";
        assertEquals("420112345|林晓|", values);
    }
}
