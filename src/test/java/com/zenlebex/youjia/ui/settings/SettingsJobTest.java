/*
 * Checks the settings screen by clicking its items and then reading the resulting state through
 * the classes that use it: preference readers, the silent-mode receiver, the alarm service, Login
 * and the share screen. Each test starts logged in with a fresh SettingsActivity. click idles the
 * main looper after every tap, so listeners and dialogs have finished before the asserts run. The
 * home-lock test runs the PIN screen on its own, and sync goes through the server started when the
 * class loads.
 */
package com.zenlebex.youjia.ui.settings;

import static android.os.Looper.getMainLooper;
import static com.zenlebex.timetable.ui.subject.SubjectDayJobTest.subject;
import static com.zenlebex.youjia.TestLooper.waitFor;
import static com.zenlebex.youjia.ui.account.AccountJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.*;

import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.receiver.SilentAlarmReceiver;
import com.zenlebex.timetable.service.AlarmIntentService;
import com.zenlebex.timetable.util.USettings;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.ui.account.TimeTableListActivity;
import com.zenlebex.youjia.ui.account.YoujiaProfileEditorActivity;
import com.zenlebex.youjia.ui.share.ShareActivity;
import com.zenlebex.youjia.util.UI;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Settings: each preference and what reads it, each item's target, and the home-lock PIN. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    static {
        TestServer.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, so this reset runs before every setUp logs
     * in.
     */
    private final Login login = reset(null);
    private SettingsActivity settings;

    @Before
    public void setUp() {
        logIn();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void preferencesChangeWhatTheirReadersDo() {
        // The four arrays line up by index: each box, the key it writes, and the default its
        // reader passes, which must also be the box's shown state.
        int[] boxes = {R.id.pref_use_alarm, R.id.pref_subjects_tomorrow_alarm, R.id.pref_enable_alarm_for_exam, R.id.pref_use_wallpaper_as_home_bg};
        String[] keys = {"pref_use_alarm", "pref_subjects_tomorrow_alarm", "pref_enable_alarm_for_exam", "pref_use_wallpaper_as_home_bg"};
        boolean[] readersDefault = {true, false, true, false};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(readersDefault[i], ((CheckBox) settings.findViewById(boxes[i])).isChecked());
            click(boxes[i]);
            // Reading with the reader's default proves a value was written. For pref_use_alarm,
            // the box shows checked, one click stores false, and getBoolean returns false instead
            // of the default true.
            assertEquals(!readersDefault[i], USettings.getBoolean(app, keys[i], readersDefault[i]));
        }
        assertFalse(UI.isTransparentAppWidgets());
        click(R.id.pref_appwidget_transparent);
        assertTrue(UI.isTransparentAppWidgets());
        assertTrue(login.isHomeLockEnabled());
        click(R.id.pref_enable_home_lock);
        assertFalse(login.isHomeLockEnabled());

        // Silent mode is enabled first. Item 0 of the mode picker gives the silent label, and the
        // receiver's broadcast must then switch the ringer to silent.
        click(R.id.pref_enable_class_silent);
        click(R.id.pref_class_silent_mode);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("静音方式：静音", text(settings.findViewById(R.id.pref_class_silent_mode)));
        new SilentAlarmReceiver().onReceive(app, new Intent("com.zenlebex.youjia.action.BE_SILENT"));
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).getRingerMode());

        while (shadowOf(app).getNextStartedService() != null) ;
        click(R.id.pref_global_subject_ahead);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("课前 30 分钟提醒", text(settings.findViewById(R.id.pref_global_subject_ahead)));
        assertEquals(AlarmIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void itemsOpenTheirScreensAndDialogs() {
        // items and targets line up by index, and each click must start exactly its paired screen.
        int[] items = {R.id.pref_profile, R.id.pref_view_time_table, R.id.pref_set_home_lock, R.id.pref_send_app};
        Class<?>[] targets = {YoujiaProfileEditorActivity.class, TimeTableListActivity.class, HomeLockActivity.class, ShareActivity.class};
        for (int i = 0; i < items.length; i++) {
            click(items[i]);
            assertEquals(targets[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        click(R.id.pref_select_first_weekday);
        // Picking Sunday is stored as weekday 7.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_btn_option_sunday).performClick();
        assertEquals(7, login.getFirstWeekday());
        assertEquals("每周第一天：周日", text(settings.findViewById(R.id.pref_select_first_weekday)));

        click(R.id.pref_select_week_of_term);
        AlertDialog week = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(week).getView()).setValue(3);
        week.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, login.weekOfTerm());
        assertEquals("现在是第几周：第3周", text(settings.findViewById(R.id.pref_select_week_of_term)));
    }

    @Test
    public void sendAppExportsTheInstalledPackageToShare() throws Exception {
        // A temp file with known bytes is set as the package source, and mounted external storage
        // lets the share screen export it. The exported copy must then match it byte for byte.
        File installed = File.createTempFile("base", ".apk"); // where the system keeps the app's package
        Files.write(installed.toPath(), new byte[]{'P', 'K', 3, 4, 1, 2});
        app.getApplicationInfo().sourceDir = installed.getPath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.pref_send_app);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The export runs in the background, so the test waits for the tip to report that the
        // package was written.
        assertTrue(waitFor(() -> text(share.findViewById(R.id.tip)).startsWith("已经将安装包")));
        share.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser, so the real send intent is inside its EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File exported = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertArrayEquals(Files.readAllBytes(installed.toPath()), Files.readAllBytes(exported.toPath()));
    }

    @Test
    public void syncUploadsTheSubjectsThenDownloadsThemBack() {
        Subjects.addSubject(app, subject("高等数学", 1, 1, 2, 0));
        // Uploading, deleting locally and then downloading must restore the subject by name, which
        // shows it came back from the server.
        sync(R.id.common_btn_option_upload);
        assertTrue(waitFor(() -> app.getString(R.string.upload_subjects_success).equals(ShadowToast.getTextOfLatestToast())));
        Subjects.deleteAll(app);
        sync(R.id.common_btn_option_download);
        assertTrue(waitFor(() -> app.getString(R.string.download_subjects_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("高等数学", Subjects.getAllSubjects(app).get(0).name);
    }

    @Test
    public void homeLockNeedsFourDigitsTwiceAlike() {
        HomeLockActivity lock = Robolectric.buildActivity(HomeLockActivity.class).setup().get();
        EditText pin = (EditText) lock.findViewById(R.id.input_unlock_password);
        // Three characters including a letter fail the four-digit rule. The first valid PIN turns
        // the button into the OK step. A different second PIN is refused and keeps the screen
        // open, while repeating the first PIN finishes the screen and turns the lock on.
        next(lock, pin, "12a");
        assertEquals("密码要求是四位数字", pin.getError().toString());
        next(lock, pin, "1234");
        assertEquals(lock.getString(R.string.ok), text(lock.findViewById(R.id.btn_next_step)));
        next(lock, pin, "1243");
        assertEquals("与之前输入的密码不一致", pin.getError().toString());
        assertFalse(lock.isFinishing());
        next(lock, pin, "1234");
        assertTrue(lock.isFinishing());
        assertTrue(login.needUnLock());
        assertTrue(login.checkHomeLockPassword("1234"));
        assertFalse(login.checkHomeLockPassword("1243"));
    }

    private static void next(HomeLockActivity lock, EditText pin, String s) {
        pin.setText(s);
        // The button only takes a click after this delay.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the button drops quick repeats
        lock.findViewById(R.id.btn_next_step).performClick();
    }

    private void sync(int option) {
        click(R.id.pref_sync_subjects);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
