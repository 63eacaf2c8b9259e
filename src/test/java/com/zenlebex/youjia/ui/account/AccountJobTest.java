/*
 * Tests the account flows against the TestServer. They cover logging in through the account
 * authenticator's form, registering and then filling in the new profile, and editing an existing
 * profile with an avatar upload. They also cover a profile update the server refuses, logout
 * clearing the push tags, and the timetable list, editor and detail screens. Tests begin from
 * reset, which drops the BaseLogin state and can also store a school's config the way a pick does.
 * The static helpers take the same steps a user would. The server's own state is read back
 * separately through auth, which posts credentials straight to the API and returns the student
 * object.
 */
package com.zenlebex.youjia.ui.account;

import static android.os.Looper.getMainLooper;
import static com.zenlebex.youjia.TestLooper.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenlebex.timetable.model.TimeTable;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestProcess;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.api.ApiClient;
import com.zenlebex.youjia.api.OkHttp;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.push.PushUtils;
import com.zenlebex.youjia.service.AccountAuthenticatorService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The e-mail account (login through the authenticator, registration, profile) and the timetables of sections. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    /**
     * An account the server already knows: the login below accepts these credentials, and
     * registering them is refused.
     */
    public static final String EMAIL = "linxiao@example.com", PASS = "youjia2026";

    static {
        // Starts the server once per class load, before any test.
        TestServer.start();
    }

    /**
     * JUnit makes a new instance for each test, so every test begins with a fresh Login that has
     * no school.
     */
    private Login login = reset(null);
    /**
     * Set by open and by the selection test, and read by selected, rows and row.
     */
    private TimeTableListActivity list;

    @Test
    public void loginChecksTheFormShowsTheRefusalThenKeepsLoginAndAccount() throws Exception {
        AuthenticatorActivity a = startLogin();
        // The register button opens the registration screen from the login form.
        a.findViewById(R.id.account_btn_go_reg).performClick();
        assertEquals(YoujiaRegActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Empty fields fail before any request is sent, and each field shows the required error.
        // error() reads TextView.getError.
        submit(a, "", "");
        String required = a.getString(R.string.error_field_required);
        assertEquals(asList(required, required), asList(error(a, R.id.email), error(a, R.id.password)));
        // An address without a domain and the password "abc" each fail their own format check.
        submit(a, "linxiao", "abc");
        assertEquals(asList(a.getString(R.string.error_invalid_email), a.getString(R.string.error_invalid_password)),
                asList(error(a, R.id.email), error(a, R.id.password)));
        // A wrong password passes the local checks, so it goes to the server. The refusal comes
        // back asynchronously and is shown on the password field.
        submit(a, EMAIL, "wrong-pass");
        assertTrue(waitFor(() -> error(a, R.id.password) != null));
        assertEquals("邮箱或密码错误", error(a, R.id.password));
        assertFalse(login.isYoujiaAuthed());

        submit(a, EMAIL, PASS);
        // Success finishes the form with RESULT_OK and keeps the login in both the Login and the
        // AccountManager.
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(login.isYoujiaAuthed());
        // The school key was never set in this test, so "cydx" must have come from the account.
        // The real name is checked against what a fresh server login returns.
        assertEquals(asList(auth(EMAIL, PASS).getString("realname"), "cydx"), asList(login.getRealname(), login.getSchoolKey()));
        AccountManager am = AccountManager.get(a);
        Account account = new Account(EMAIL, AccountAuthenticatorService.ACCOUNT_TYPE);
        assertArrayEquals(new Account[]{account}, am.getAccountsByType(AccountAuthenticatorService.ACCOUNT_TYPE));
        // The token stored under "Full access" must equal the one Login keeps.
        assertEquals(login.getAuthToken(), am.peekAuthToken(account, "Full access"));
    }

    @Test
    public void registerShowsTheRefusalThenItsProfileSendsOnlyTheName() throws Exception {
        login.setSchoolKey("cydx");
        YoujiaRegActivity reg = Robolectric.buildActivity(YoujiaRegActivity.class).setup().get();
        // Registering an address the server knows is refused, with the server's message on the
        // email field.
        submit(reg, EMAIL, PASS);
        assertTrue(waitFor(() -> error(reg, R.id.email) != null));
        assertEquals("该邮箱已注册", error(reg, R.id.email));

        // nanoTime makes a different address on each run, so the registration is always new.
        String email = "new" + System.nanoTime() + "@example.com";
        submit(reg, email, "secret99");
        assertTrue(waitFor(reg::isFinishing));
        assertTrue(login.isYoujiaAuthed());
        Intent next = shadowOf(reg).getNextStartedActivity();
        // After registering, the app opens the profile editor with isForReg set. The test builds
        // the editor from that same intent.
        assertTrue(next.getBooleanExtra("isForReg", false));
        YoujiaProfileEditorActivity p = Robolectric.buildActivity(YoujiaProfileEditorActivity.class, next).setup().get();
        ((TextView) p.findViewById(R.id.profile_realname)).setText("周新");
        p.findViewById(R.id.profile_edit_done).performClick();
        assertTrue(waitFor(p::isFinishing));
        JSONObject student = auth(email, "secret99");
        assertEquals("周新", student.getString("realname"));
        // The server's student has no "single" key, which shows that only the fields that were set
        // were sent.
        assertFalse("single was never chosen", student.containsKey("single"));
    }

    @Test
    public void profileUploadsTheCroppedGalleryPictureAndSendsOnlyChangedFields() throws Exception {
        logIn();
        YoujiaProfileEditorActivity p = Robolectric.buildActivity(YoujiaProfileEditorActivity.class).setup().get();
        TextView name = (TextView) p.findViewById(R.id.profile_realname);
        assertEquals(login.getRealname(), text(name));
        // The name starts out disabled and showing the stored name. The edit button enables it.
        assertFalse(name.isEnabled());
        p.findViewById(R.id.guide_btn_edit).performClick();
        assertTrue(name.isEnabled());

        p.findViewById(R.id.profile_btn_change_single).performClick();
        // Idling commits the fragment transaction, so the picker fragment can be found by its tag.
        shadowOf(getMainLooper()).idle();
        p.getSupportFragmentManager().findFragmentByTag("frag_single_picker").getView().findViewWithTag("0").performClick();
        assertEquals("单身", text(p.findViewById(R.id.profile_btn_change_single)));

        p.findViewById(R.id.profile_avatar).performClick();
        shadowOf(getMainLooper()).idle();
        p.getSupportFragmentManager().findFragmentByTag("HowToGetPictureDialogFragment").getView()
                .findViewById(R.id.common_btn_choose_from_mediastore).performClick();
        // Choosing from the media store fires ACTION_PICK. The picked URI is returned as its
        // result, and the app then starts a crop of that URI with outputX 640.
        Intent pick = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(p).getNextStartedActivity();
        assertEquals(asList(picked, 640), asList(crop.getData(), crop.getIntExtra("outputX", 0)));
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        // The test writes a 64x64 PNG to the crop's EXTRA_OUTPUT path and returns RESULT_OK with
        // no data. The app must therefore read the picture from that file.
        try (FileOutputStream o = new FileOutputStream(out)) { // what the crop app writes
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> p.getString(R.string.upload_avatar_success).equals(ShadowToast.getTextOfLatestToast())));

        name.setText("林小晓");
        p.findViewById(R.id.profile_edit_done).performClick();
        assertTrue(waitFor(p::isFinishing));
        assertEquals("林小晓", login.getRealname());
        JSONObject student = auth(EMAIL, PASS);
        // The server now holds the new name, a sex of 2 and a single of 0. Its avatar URL ends
        // with the uploaded file's name and matches the one Login keeps.
        assertEquals(asList("林小晓", 2, 0), asList(student.getString("realname"), student.getIntValue("sex"), student.getIntValue("single")));
        assertTrue(student.getString("avatar").endsWith("/files/" + out.getName()));
        assertEquals(student.getString("avatar"), login.getAvatar());
    }

    @Test
    public void profileRefusedByTheServerShowsTheUpdateFailure() throws Exception {
        // Starts with a login whose stored token has been replaced, so the update below is
        // refused.
        endedSession();
        YoujiaProfileEditorActivity p = Robolectric.buildActivity(YoujiaProfileEditorActivity.class).setup().get();
        p.findViewById(R.id.guide_btn_edit).performClick();
        ((TextView) p.findViewById(R.id.profile_realname)).setText("林小晓");
        p.findViewById(R.id.profile_edit_done).performClick();
        TextView hint = (TextView) p.findViewById(R.id.hint);
        // The refusal shows the retry hint, and the editor stays open.
        assertTrue(waitFor(() -> hint.getVisibility() == View.VISIBLE));
        assertEquals(p.getString(R.string.update_error_click_try_again), text(hint));
        assertFalse(p.isFinishing());
    }

    @Test
    public void logoutTakesTheStoredTagsOffThePushService() {
        logIn();
        List<String> tags = asList("cydx", "cydx_2025");
        login.addTags(tags);
        // Puts the same tags both on Login and in the push preferences.
        PushUtils.setTags(RuntimeEnvironment.getApplication(), tags); // what the push service then holds
        login.logout();
        assertFalse(login.isYoujiaUser());
        // The "push" tags must be an empty set. A missing key would return the null default and
        // fail the equality.
        assertEquals(Collections.emptySet(), RuntimeEnvironment.getApplication().getSharedPreferences("push", 0).getStringSet("tags", null));
    }

    @Test
    public void timetablesListTheSchoolsAddOneInTheEditorAndShowItsSections() throws Exception {
        open();
        // At first the school's own table is the selected one, and the rows list only the other
        // two.
        String school = login.getSchoolTimeTable().label();
        assertEquals(school, selected());
        assertEquals(asList("主校区(夏)", "主校区(冬)"), rows());

        list.findViewById(R.id.timetable_btn_add).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The editor is built from the intent the add button started, so its result can be handed
        // back below.
        TimeTableEditorActivity editor = Robolectric.buildActivity(TimeTableEditorActivity.class, edit).setup().get();
        // Eleven taps on top of the editor's first section give the 12 sections checked at the
        // end.
        for (int i = 1; i < 12; i++) { // the school's most sections
            tap(editor, R.string.yj_add_section);
        }
        NumberPicker endHour = (NumberPicker) editor.findViewById(R.id.end_hour);
        endHour.setValue(17); // the last section, from 18:05, now ends at 17:50
        // NumberPicker.setValue does not notify its listener, so the change is delivered by hand.
        shadowOf(endHour).getOnValueChangeListener().onValueChange(endHour, 18, 17);
        tap(editor, R.string.done);
        // The rejected save names section 12, whose end is now before its start.
        assertEquals("作息时间有误:第12 节 结束时间比开始时间早", ShadowToast.getTextOfLatestToast());
        // Setting 18 back makes the last section end at 18:50, as checked below.
        endHour.setValue(18);
        shadowOf(endHour).getOnValueChangeListener().onValueChange(endHour, 17, 18);
        tap(editor, R.string.done);
        // The accepted save opens the campus dialog asynchronously, so the test waits for it.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog campus = ShadowDialog.getLatestDialog();
        ((TextView) campus.findViewById(R.id.input_campus_name)).setText("东校区");
        campus.findViewById(R.id.yj_season_winter).performClick();
        campus.findViewById(R.id.btn_ok).performClick();
        // The editor and the list are separate controllers, so the editor's result intent is
        // passed to the list by hand.
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals("东校区(冬时令)", selected());
        // The rows list every table except the selected one. The new table leaves them, and the
        // school's table, which was selected before, joins at the end.
        assertEquals(asList("主校区(夏)", "主校区(冬)", school), rows());
        assertEquals("东校区(冬时令)", login.getTimeTable().label());
        assertEquals(asList(12, "18:50"), asList(login.getSectionTimes().size(), login.getSectionTimes().get(11).getEndTime()));

        // Clicking the selected label opens the detail screen, titled with that label and with one
        // row for each section.
        list.findViewById(R.id.selected_timetable).performClick();
        TimeTableDetailActivity d = Robolectric.buildActivity(TimeTableDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("东校区(冬时令)", d.getTitle().toString());
        assertEquals(12, ((ViewGroup) d.findViewById(R.id.section_time_container)).getChildCount());
    }

    @Test
    public void selectSwapsTablesAndOnlyAUserTableDeletesOnLongPress() throws Exception {
        open();
        // The user's table reuses the school table's section times. The list is rebuilt so that
        // the new table is shown.
        TimeTable mine = TimeTable.createTimeTable("东校区", "", login.getSchoolTimeTable().getSectionTimes());
        login.addTimeTable(mine);
        list = Robolectric.buildActivity(TimeTableListActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(asList("主校区(夏)", "主校区(冬)", "东校区"), rows());
        String school = login.getSchoolTimeTable().label();
        ((View) row("主校区(冬)").getParent()).findViewById(R.id.checkBox).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("主校区(冬)", selected());
        assertEquals("主校区(冬)", login.getTimeTable().label());
        // the last row showed the user's table and now shows the school's: its long press deletes nothing
        assertEquals(asList("主校区(夏)", "东校区", school), rows());
        // performLongClick returns false when no handler takes the press. The user's table returns
        // true and opens a popup whose first item deletes it.
        assertFalse(row(school).performLongClick());
        assertTrue(row("东校区").performLongClick());
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        assertEquals(asList("主校区(夏)", school), rows());
        assertFalse(login.getTimeTables().contains(mine));
    }

    private void open() throws Exception {
        // Each call starts over with a new Login, using the school's stored config.
        login = reset("cydx");
        list = Robolectric.buildActivity(TimeTableListActivity.class).setup().get();
        // The school's other two tables arrive by download, so the test waits until the list shows
        // both.
        assertTrue(waitFor(() -> rows().size() == 2)); // the school's other tables, downloaded
    }

    private String selected() {
        return text(list.findViewById(R.id.selected_timetable));
    }

    private List<String> rows() {
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        List<String> labels = new ArrayList<>();
        // Reads the adapter's items rather than child views, so rows that are off screen count
        // too. A null adapter gives an empty list.
        for (int i = 0; lv.getAdapter() != null && i < lv.getCount(); i++) {
            labels.add(((TimeTable) lv.getItemAtPosition(i)).label());
        }
        return labels;
    }

    private View row(String label) {
        // Idles first so the list has laid out after the latest change. Only rows that are laid
        // out can be found.
        shadowOf(getMainLooper()).idle();
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View name = lv.getChildAt(i).findViewById(R.id.timetable_name);
            if (label.equals(text(name))) return name;
        }
        // Fails with the label it was looking for when no shown row matches.
        throw new AssertionError(label);
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        // Null when the field shows no error.
        return e == null ? null : e.toString();
    }

    /** The server's view of the account, read by a fresh login. */
    private static JSONObject auth(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiClient.API_AUTH).openConnection();
        c.setDoOutput(true);
        // Posts {"email", "password"} as UTF-8 JSON. The "\A" delimiter reads the whole reply as
        // one token. A reply with an error status makes getInputStream throw IOException.
        c.getOutputStream().write(JSON.toJSONString(JSON.parseObject("{}").fluentPut("email", email).fluentPut("password", password)).getBytes("UTF-8"));
        return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("student");
    }

    /** A fresh Login; with a school key, the user entered with that school, as picking it leaves. */
    public static Login reset(String school) {
        try {
            TestProcess.drop(BaseLogin.class);
            Login login = Login.getLogin(RuntimeEnvironment.getApplication());
            if (school != null) {
                login.setSchoolKey(school);
                login.setSchoolJson(OkHttp.get(ApiClient.getSchoolUrl(school, 0)));
                login.setEntered(true);
            }
            return login;
        } catch (Exception e) {
            // Checked exceptions are wrapped, so reset can initialize the login field.
            throw new IllegalStateException(e);
        }
    }

    /** The login form as the app's account authenticator opens it. */
    public static AuthenticatorActivity startLogin() {
        // The intent comes from the authenticator's own addAccount bundle, so the form opens with
        // the extras the authenticator sets.
        Intent intent = new AccountAuthenticatorService.Authenticator(RuntimeEnvironment.getApplication())
                .addAccount(null, AccountAuthenticatorService.ACCOUNT_TYPE, null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        return Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
    }

    /** Logged in, then the server ended the session before the app's copy of it expired. */
    public static Login endedSession() throws Exception {
        logIn();
        // commit() writes the replaced token at once, before the drop and the reload below read
        // the login again.
        RuntimeEnvironment.getApplication().getSharedPreferences("youjia-login", 0).edit().putString("auth_token", String.join("", Collections.nCopies(48, "0"))).commit();
        TestProcess.drop(BaseLogin.class);
        return Login.getLogin(RuntimeEnvironment.getApplication());
    }

    public static void logIn() {
        AuthenticatorActivity a = startLogin();
        submit(a, EMAIL, PASS);
        // Fails unless the form finishes, which happens only after the server accepts the login.
        assertTrue(waitFor(a::isFinishing));
    }

    public static void submit(Activity a, String email, String password) {
        ((TextView) a.findViewById(R.id.email)).setText(email);
        ((TextView) a.findViewById(R.id.password)).setText(password);
        // Both fields are filled before the click, because the form checks them together.
        a.findViewById(R.id.sign_in_button).performClick();
    }

    /** Clicks the last view showing the text (buttons come after the content in these layouts). */
    public static void tap(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the string, ignoring case. If nothing matches, get
        // throws IndexOutOfBoundsException.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        // Idles after the click so the work it posted runs before the caller checks.
        shadowOf(getMainLooper()).idle();
    }

    public static String text(View v) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) v).getText().toString();
    }
}
