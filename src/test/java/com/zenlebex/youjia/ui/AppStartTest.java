/*
 * Drives one cold start of the app from end to end. It starts the TestServer, then gives a Login a
 * school whose config comes from that server, then launches whatever activity the manifest names
 * as its launcher. It pumps the services the app starts and the main looper until the home screen
 * shows its last module label. It then gathers the visible texts, any dialog still showing and all
 * posted notifications into a printed report, and draws the window into a PNG. Only then does it
 * assert that each expected module label is on screen.
 */
package com.zenlebex.youjia.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlebex.youjia.TestProcess;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, as its users start it: the server stand-in, then the app through its manifest
 * and Application with its launcher activity. Prints what the screen shows and writes it as a PNG
 * (start.png in the build dir). Run: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void start() throws Exception {
        // TestServer.start() returns the server's address, which is used only in the report
        // header.
        String server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The BaseLogin state is dropped before Login.getLogin, so the login used here is not one
        // kept from an earlier test in the same JVM.
        TestProcess.drop(BaseLogin.class);
        // The user has picked a school: its config fetched from the server and kept, as a pick keeps it.
        Login login = Login.getLogin(app);
        login.setSchoolKey("cydx");
        // The fetch goes by the key set just above, so setSchoolKey has to come first.
        login.updateSchoolConfigIfNeed();
        login.setEntered(true);

        // The launcher is looked up rather than named, so the test follows whatever activity the
        // manifest declares with MAIN/LAUNCHER.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        // asSubclass throws if the class named in the intent is not an Activity.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The host runs the services that the app starts, such as the module icon download.
        List<String> texts = new ArrayList<>(), services = new ArrayList<>();
        // This polls for at most 300 rounds of one idle plus a 50 ms sleep, about 15 s. It stops
        // as soon as the last label is shown. If the label never shows, the loop just ends and the
        // asserts at the bottom report the failure.
        for (int i = 0; i < 300 && !texts.contains("校历"); i++) {
            // Each round drains every service the app asked to start, then builds and starts each
            // one so its work really runs. startCommand(0, 1) passes flags 0 and start id 1. The
            // short class name is kept for the report.
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; services.add(s.getComponent().getShortClassName())) {
                Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s)
                        .create().startCommand(0, 1);
            }
            shadowOf(getMainLooper()).idle();
            // The real sleep lets work on other threads progress between idles of the main looper.
            Thread.sleep(50);
            // The texts are re-read every round, because the loop's exit test looks at the latest
            // screen.
            texts = texts(screen.getWindow().getDecorView(), new ArrayList<String>());
        }
        // Advances the main looper's clock by 3 s so that delayed posts run before the final read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the update check, prompts, pop-in
        View decor = screen.getWindow().getDecorView();
        texts = texts(decor, new ArrayList<String>());

        StringBuilder out = new StringBuilder("\n==== App start (server stand-in at " + server + ") ====\n");
        out.append("Application: ").append(app.getClass().getName()).append("\nLauncher activity: ")
                .append(screen.getClass().getName()).append("\nSchool: ").append(login.getSchoolNameOrKey())
                .append("\nServices it started: ").append(services).append("\nThe screen shows:\n");
        for (String t : texts) out.append("  ").append(t).append('\n');
        // Only the most recent dialog is reported, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog: ").append(texts(dialog.getWindow().getDecorView(), new ArrayList<String>())).append('\n');
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Reports the title and text of every notification the app posted.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            out.append("Notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" - ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }

        // With the w360dp-h640dp-xhdpi qualifiers (2 px per dp), the decor view should be 720x1280
        // px. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The output folder comes from the youjia.out system property and defaults to "target"
        // under the working directory. It is made absolute so the report shows the full path.
        File png = new File(System.getProperty("youjia.out", "target"), "start.png").getAbsoluteFile();
        try (FileOutputStream os = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.append("Picture of the screen: ").append(png).append(" (").append(bitmap.getWidth()).append('x')
                .append(bitmap.getHeight()).append(")\n");
        // The report is printed before the asserts, so it appears even when a module is missing.
        System.out.println(out);

        // Checks the texts read after the 3 s idle, not the ones from the polling loop.
        for (String module : new String[]{"课程表", "考试", "成绩", "晒课表", "校园新闻", "校历"}) {
            assertTrue(module + " not on the home screen", texts.contains(module));
        }
    }

    /** The texts of the views that are shown, in layout order. */
    private static List<String> texts(View v, List<String> into) {
        // Walks the tree depth first and adds a view's own text before its children's. Hidden
        // views and empty TextViews are skipped. Children of a hidden group are still visited, but
        // isShown is false for them as well.
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            // The same list is passed down, so the texts from every level gather in one list in
            // layout order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }
}
