package com.zenlebex.youjia.ui.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.api.ApiClient;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.service.AccountAuthenticatorService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The e-mail account: login through the authenticator, registration, the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    static final String EMAIL = "linxiao@example.com", PASS = "youjia2026";

    static {
        TestServer.start();
    }

    private Login login;

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field f = BaseLogin.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
        login = Login.getLogin(RuntimeEnvironment.getApplication());
    }

    /** Logs in as the app's authenticator asks; the test classes of the logged-in jobs share it. */
    static AuthenticatorActivity startLogin() {
        Intent intent = new AccountAuthenticatorService.Authenticator(RuntimeEnvironment.getApplication())
                .addAccount(null, AccountAuthenticatorService.ACCOUNT_TYPE, null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        return Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
    }

    @Test
    public void loginChecksTheFormShowsTheRefusalThenKeepsLoginAndAccount() {
        AuthenticatorActivity a = startLogin();
        a.findViewById(R.id.account_btn_go_reg).performClick();
        assertEquals(YoujiaRegActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        submit(a, "", "");
        assertEquals(a.getString(R.string.error_field_required), error(a, R.id.email));
        assertEquals(a.getString(R.string.error_field_required), error(a, R.id.password));
        submit(a, "linxiao", "abc");
        assertEquals(a.getString(R.string.error_invalid_email), error(a, R.id.email));
        assertEquals(a.getString(R.string.error_invalid_password), error(a, R.id.password));
        submit(a, EMAIL, "wrong-pass");
        waitFor(() -> error(a, R.id.password) != null);
        assertEquals("邮箱或密码错误", error(a, R.id.password));
        assertFalse(login.isYoujiaAuthed());

        submit(a, EMAIL, PASS);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(login.isYoujiaAuthed());
        assertEquals("林晓", login.getRealname());
        assertEquals("cydx", login.getSchoolKey());
        AccountManager am = AccountManager.get(a);
        Account account = new Account(EMAIL, AccountAuthenticatorService.ACCOUNT_TYPE);
        assertArrayEquals(new Account[]{account}, am.getAccountsByType(AccountAuthenticatorService.ACCOUNT_TYPE));
        assertEquals(login.getAuthToken(), am.peekAuthToken(account, "Full access"));
    }

    @Test
    public void registerShowsRefusalThenOpensTheProfileThatSendsOnlyTheName() throws Exception {
        login.setSchoolKey("cydx");
        YoujiaRegActivity reg = Robolectric.buildActivity(YoujiaRegActivity.class).setup().get();
        assertEquals(reg.getString(R.string.reg), ((TextView) reg.findViewById(R.id.sign_in_button)).getText().toString());
        submit(reg, EMAIL, PASS);
        waitFor(() -> error(reg, R.id.email) != null);
        assertEquals("该邮箱已注册", error(reg, R.id.email));

        String email = "new" + System.nanoTime() + "@example.com";
        submit(reg, email, "secret99");
        waitFor(reg::isFinishing);
        assertTrue(login.isYoujiaAuthed());
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("isForReg", false));
        YoujiaProfileEditorActivity p = Robolectric.buildActivity(YoujiaProfileEditorActivity.class, next).setup().get();
        ((TextView) p.findViewById(R.id.profile_realname)).setText("周新");
        p.findViewById(R.id.profile_edit_done).performClick();
        waitFor(p::isFinishing);
        JSONObject student = auth(email, "secret99");
        assertEquals("周新", student.getString("realname"));
        assertFalse(student.toJSONString(), student.containsKey("single"));
    }

    @Test
    public void profileUploadsTheCroppedGalleryPictureAndSendsOnlyChangedFields() throws Exception {
        AuthenticatorActivity a = startLogin();
        submit(a, EMAIL, PASS);
        waitFor(a::isFinishing);
        YoujiaProfileEditorActivity p = Robolectric.buildActivity(YoujiaProfileEditorActivity.class).setup().get();
        assertEquals("林晓", ((TextView) p.findViewById(R.id.profile_realname)).getText().toString());
        assertFalse(p.findViewById(R.id.profile_realname).isEnabled());
        p.findViewById(R.id.guide_btn_edit).performClick();
        assertTrue(p.findViewById(R.id.profile_realname).isEnabled());

        p.findViewById(R.id.profile_btn_change_single).performClick();
        shadowOf(getMainLooper()).idle();
        p.getSupportFragmentManager().findFragmentByTag("frag_single_picker").getView().findViewWithTag("0").performClick();
        assertEquals("单身", ((TextView) p.findViewById(R.id.profile_btn_change_single)).getText().toString());

        p.findViewById(R.id.profile_avatar).performClick();
        shadowOf(getMainLooper()).idle();
        p.getSupportFragmentManager().findFragmentByTag("HowToGetPictureDialogFragment").getView()
                .findViewById(R.id.common_btn_choose_from_mediastore).performClick();
        Intent pick = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(p).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        assertEquals(640, crop.getIntExtra("outputX", 0));
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(out)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> p.getString(R.string.upload_avatar_success).equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) p.findViewById(R.id.profile_realname)).setText("林小晓");
        p.findViewById(R.id.profile_edit_done).performClick();
        waitFor(p::isFinishing);
        assertEquals("林小晓", login.getRealname());
        JSONObject student = auth(EMAIL, PASS);
        assertEquals("林小晓", student.getString("realname"));
        assertEquals(2, student.getIntValue("sex"));
        assertEquals(0, student.getIntValue("single"));
        assertTrue(student.getString("avatar").endsWith("/files/" + out.getName()));
        assertEquals(student.getString("avatar"), login.getAvatar());
    }

    static void submit(Activity a, String email, String password) {
        ((TextView) a.findViewById(R.id.email)).setText(email);
        ((TextView) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.sign_in_button).performClick();
    }

    static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** The server's view of the account, read by a fresh login. */
    private static JSONObject auth(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiClient.API_AUTH).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("student");
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
