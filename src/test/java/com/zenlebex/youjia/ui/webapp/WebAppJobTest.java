/*
 * Exercises web-app modules of the logged-in user's school: WebAppActivity loading a module page,
 * the HTML5Fragment host, the links the page's WebViewClient hands to the system, and the error
 * view. setUp logs in against the test server through the app's Volley queue, stores the result in
 * Login, and fetches the school config. This lets module() find modules by name, and token holds
 * the auth token the pages must carry. start builds the activity from a module's own intent.
 */
package com.zenlebex.youjia.ui.webapp;

import static android.os.Looper.getMainLooper;
import static com.zenlebex.youjia.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestProcess;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.model.Module;
import com.zenlebex.youjia.requests.uapi.YoujiaLoginReq;
import com.zenlebex.youjia.requests.uapi.YoujiaLoginReqResult;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A web-app module: its page with the user's token, the page's share-a-capture call, system links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebAppJobTest {
    static {
        TestServer.start();
    }

    private Application app;
    private Login login;
    private String token;

    @Before
    public void setUp() throws Exception {
        // Dropping the cached login makes Login.getLogin build a fresh one for this test.
        TestProcess.drop(BaseLogin.class);
        app = RuntimeEnvironment.getApplication();
        login = Login.getLogin(app);
        Map<String, Object> p = new HashMap<>();
        p.put("email", "linxiao@example.com");
        p.put("password", "youjia2026");
        // One RequestFuture serves as both the success and the error listener, so r.get() either
        // returns the result or throws the request's error.
        RequestFuture<YoujiaLoginReqResult> r = RequestFuture.newFuture();
        TimeTableApp.queue().add(new YoujiaLoginReq(p, r, r));
        // Waiting for isDone before calling get means each get below returns at once.
        waitFor(r::isDone);
        login.handleLoginIn("linxiao@example.com", r.get().student.school, r.get());
        // The school config supplies the module list that module() searches.
        login.updateSchoolConfigIfNeed();
        token = r.get().auth_token;
    }

    @Test
    public void moduleLoadsWithTokenPageSharesCaptureAndLinksGoToSystem() {
        Module calendar = module("calendar");
        WebAppActivity a = start(calendar);
        assertEquals("校历", ((TextView) a.findViewById(R.id.app_toolbar_title)).getText().toString());
        HTML5WebView web = (HTML5WebView) a.findViewById(R.id.webview);
        String url = calendar.resUrl;
        // The URL must come from the test server, whose base URL TestServer.start() returns.
        assertTrue(url, url.startsWith(TestServer.start()) && url.endsWith("/files/calendar.html"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // When the module needs no auth, the token travels only as the X-Auth-Token header, and
        // the URL stays plain.
        assertEquals(token, shadowOf(web).getLastAdditionalHttpHeaders().get("X-Auth-Token"));

        // the page's "Youjia" object shares a capture of the screen
        ((WebappInterface) shadowOf(web).getJavascriptInterface("Youjia")).shareWithCapture("校历", "本学期校历", false);
        assertEquals(app.getString(R.string.screenshoting), ShadowToast.getTextOfLatestToast());
        // The capture share is read from the application's started activities as a chooser, so the
        // send intent is its EXTRA_INTENT. The capture itself is written as share_image.jpg.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("本学期校历", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("校历", send.getStringExtra(Intent.EXTRA_SUBJECT));
        File shot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("share_image.jpg", shot.getName());
        assertTrue(shot.length() > 0);

        // links the page can't open go to the system; links within its site stay in the page
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the client handled the link itself: tel opens the dialer, and
        // mailto opens a view intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:02787654321"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02787654321", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:jwc@example.com"));
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:jwc@example.com", mail.getDataString());
        // In this test, an sms link is the one with no app to handle it.
        linksStayInTheSiteOrLeave(a, web, url, "sms:10086");
    }

    @Test
    public void fragmentTakesSharesAfterItsViewIsMadeAgainAndLinksGoToSystem() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HTML5Fragment f = new HTML5Fragment();
        // Adding, detaching and attaching in three committed steps destroys and rebuilds the
        // fragment's view. executePendingTransactions runs each step at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().beginTransaction().detach(f).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().beginTransaction().attach(f).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        HTML5WebView web = (HTML5WebView) f.getView().findViewById(R.id.webview);
        String url = module("calendar").resUrl;
        web.loadUrl(url);
        // The fragment must be registered again after its view is rebuilt.
        assertTrue(EventBus.getDefault().isRegistered(f)); // the page's share calls reach the view made again
        linksStayInTheSiteOrLeave(host, web, url, "mailto:jwc@example.com");
    }

    /**
     * A link within the page's site stays in the page; another site's page goes to the browser, not
     * to the page with the "Youjia" object; a link with no app on the device for it says so.
     */
    private void linksStayInTheSiteOrLeave(Activity host, WebView web, String url, String noAppLink) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An anchor on the loaded URL counts as the same site, so the client returns false and the
        // page keeps it.
        assertFalse(client.shouldOverrideUrlLoading(web, url + "#week2"));
        // Another site's page returns true and is sent to the host as a view intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/news.html"));
        assertEquals("http://example.com/news.html", shadowOf(host).getNextStartedActivity().getDataString());
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent. That
        // is the path that must end in the error toast.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, noAppLink));
        assertEquals(app.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenGoesInTheUrlOnlyWhereTheModuleNeedsAuth() {
        Module calendar = module("calendar");
        // needAuth adds the token as parameter t: after ? when the URL has no query, and after &
        // once ?term=1 is added.
        calendar.needAuth = true;
        HTML5WebView web = (HTML5WebView) start(calendar).findViewById(R.id.webview);
        assertEquals(calendar.resUrl + "?t=" + token, shadowOf(web).getLastLoadedUrl());
        // The same Module object is changed, so the second start sees the query it gained.
        calendar.resUrl += "?term=1";
        web = (HTML5WebView) start(calendar).findViewById(R.id.webview);
        assertEquals(calendar.resUrl + "&t=" + token, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void offlineOrFailedLoadShowsTheErrorView() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is saved before it is cleared, so the second half can restore it.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        WebAppActivity a = start(module("calendar"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_webapp).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.webview).getVisibility());
        assertEquals("无法连接到服务器 ,请检查网络连接后重试", ((TextView) a.findViewById(R.id.note)).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The controller is kept because refresh makes the screen again, and c.get() then returns
        // the new instance.
        ActivityController<WebAppActivity> c = Robolectric.buildActivity(WebAppActivity.class, module("calendar").getIntent(app)).setup();
        a = c.get();
        HTML5WebView web = (HTML5WebView) a.findViewById(R.id.webview);
        // A timeout error from the client must swap in the error view with its timeout note.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", web.getUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_webapp).getVisibility());
        assertEquals("连接超时 ,请检查网络连接后重试", ((TextView) a.findViewById(R.id.note)).getText().toString());

        // refresh makes the screen again, which loads the page again
        a.findViewById(R.id.btn_click_refresh).performClick();
        shadowOf(getMainLooper()).idle();
        web = (HTML5WebView) c.get().findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(module("calendar").resUrl, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Matches modules by name. A name that is not found fails the test with that name.
     */
    private Module module(String name) {
        for (Module m : login.getSchool().getModules()) {
            if (m.name.equals(name)) return m;
        }
        throw new AssertionError(name);
    }

    private WebAppActivity start(Module m) {
        return Robolectric.buildActivity(WebAppActivity.class, m.getIntent(app)).setup().get();
    }
}
