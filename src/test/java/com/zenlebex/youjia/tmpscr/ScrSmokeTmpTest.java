package com.zenlebex.youjia.tmpscr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlebex.timetable.util.USettings;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.service.AccountAuthenticatorService;
import com.zenlebex.youjia.ui.HomeActivity;
import com.zenlebex.youjia.ui.account.AuthenticatorActivity;
import com.zenlebex.youjia.ui.account.YoujiaProfileEditorActivity;
import com.zenlebex.youjia.ui.account.YoujiaRegActivity;
import com.zenlebex.youjia.ui.edu.ImportSubjectActivity;
import com.zenlebex.youjia.ui.guide.GuideActivity;
import com.zenlebex.youjia.ui.guide.GuideSelectStartDayActivity;
import com.zenlebex.youjia.ui.guide.UsageGuideActivity;
import com.zenlebex.youjia.ui.settings.HomeLockActivity;
import com.zenlebex.youjia.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScrSmokeTmpTest {
    static void await(Activity a, java.util.concurrent.Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25); }
    }

    @Test
    public void regThenLogin() throws Exception {
        TestServer.start();
        final Login login = Login.getLogin(RuntimeEnvironment.getApplication());
        login.setSchoolKey("cydx");
        final YoujiaRegActivity reg = Robolectric.buildActivity(YoujiaRegActivity.class).setup().get();
        ((TextView) reg.findViewById(R.id.email)).setText("a@b");
        ((EditText) reg.findViewById(R.id.password)).setText("secret12");
        reg.findViewById(R.id.sign_in_button).performClick();
        await(reg, () -> reg.isFinishing());
        Intent next = shadowOf(reg).getNextStartedActivity();
        System.out.println("REG error=" + ((TextView) reg.findViewById(R.id.email)).getError() + " next=" + next);
        ((TextView) reg.findViewById(R.id.email)).setText("new" + System.nanoTime() + "@example.com");
        reg.findViewById(R.id.sign_in_button).performClick();
        await(reg, () -> reg.isFinishing());
        next = shadowOf(reg).getNextStartedActivity();
        assertEquals(YoujiaProfileEditorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isYoujiaUser());
        String email = login.getEmail();

        Bundle b = new AccountAuthenticatorService.Authenticator(RuntimeEnvironment.getApplication())
                .addAccount(null, AccountAuthenticatorService.ACCOUNT_TYPE, "Full access", null, null);
        Intent li = b.getParcelable(AccountManager.KEY_INTENT);
        final AuthenticatorActivity auth = Robolectric.buildActivity(AuthenticatorActivity.class, li).setup().get();
        auth.findViewById(R.id.account_btn_go_reg).performClick();
        assertEquals(YoujiaRegActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        ((TextView) auth.findViewById(R.id.email)).setText(email);
        ((EditText) auth.findViewById(R.id.password)).setText("");
        auth.findViewById(R.id.sign_in_button).performClick();
        assertNotNull(((EditText) auth.findViewById(R.id.password)).getError());
        ((EditText) auth.findViewById(R.id.password)).setText("secret12");
        auth.findViewById(R.id.sign_in_button).performClick();
        await(auth, () -> auth.isFinishing());
        assertTrue(auth.isFinishing());
        System.out.println("ACCOUNTS " + java.util.Arrays.toString(AccountManager.get(auth).getAccountsByType(AccountAuthenticatorService.ACCOUNT_TYPE)));
    }

    @Test
    public void settingsAndGuides() throws Exception {
        Login login = Login.getLogin(RuntimeEnvironment.getApplication());
        login.setEntered(true);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox alarm = (CheckBox) s.findViewById(R.id.pref_use_alarm);
        assertTrue(alarm.isChecked());
        alarm.performClick();
        assertFalse(USettings.getBoolean(s, "pref_use_alarm", true));
        System.out.println("ROWS " + ((TextView) s.findViewById(R.id.pref_global_subject_ahead)).getText() + " | "
                + ((TextView) s.findViewById(R.id.pref_class_silent_mode)).getText() + " | "
                + ((TextView) s.findViewById(R.id.pref_select_week_of_term)).getText() + " | "
                + ((TextView) s.findViewById(R.id.pref_profile)).getText());
        s.findViewById(R.id.pref_global_subject_ahead).performClick();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(4);
        assertEquals("30", USettings.getString(s, "pref_global_subject_ahead", "15"));
        s.findViewById(R.id.pref_set_home_lock).performClick();
        assertEquals(HomeLockActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.pref_select_first_weekday).performClick();
        s.findViewById(R.id.pref_select_week_of_term).performClick();
        s.findViewById(R.id.pref_profile).performClick();
        System.out.println("ADDOPTS " + shadowOf(AccountManager.get(s)).peekNextAddAccountOptions());

        login.setEntered(false);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImportSubjectActivity.class).putExtra("enter_to", "to_home");
        ImportSubjectActivity imp = Robolectric.buildActivity(ImportSubjectActivity.class, i).setup().get();
        imp.findViewById(R.id.import_subject_btn_skip).performClick();
        assertTrue(login.isEntered() || !login.hasSchool());
        assertEquals(HomeActivity.class.getName(), shadowOf(imp).getNextStartedActivity().getComponent().getClassName());

        GuideSelectStartDayActivity g = Robolectric.buildActivity(GuideSelectStartDayActivity.class).setup().get();
        android.widget.DatePicker p = (android.widget.DatePicker) g.findViewById(R.id.guide_start_day_picker);
        p.updateDate(2025, 8, 1);
        g.findViewById(R.id.btn_ok).performClick();
        assertEquals("2025-09-01", g.getSharedPreferences("youjia-login", 0).getString("userSelectedStartDay", null));
    }

    @Test
    public void guides() {
        UsageGuideActivity u = Robolectric.buildActivity(UsageGuideActivity.class).setup().get();
        assertEquals(3, ((ViewPager) u.findViewById(R.id.pager)).getAdapter().getCount());
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class).setup().get();
        g.findViewById(R.id.btn_ok).performClick();
        assertTrue(g.isFinishing());
    }
}
