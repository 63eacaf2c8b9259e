/*
 * Runs the news module against the local test server, which the static block starts once for the
 * JVM. Before each test, setup drops the login singleton, deletes every stored news row and loads
 * the config for school "cydx", whose modules include news. Each test opens the news list, which
 * waits until the server's three stories are both listed and stored in the provider. From there
 * the tests follow a story into the article pager or the picture gallery, or point the module at
 * addresses that fail. The helpers query the provider and poll through waitFor, which keeps idling
 * the main looper while replies arrive on other threads.
 */
package com.zenlebex.youjia.news;

import static com.zenlebex.youjia.TestLooper.settle;
import static com.zenlebex.youjia.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestProcess;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.model.Module;
import com.zenlebex.youjia.model.News;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The news module: list from the server kept in the provider, top-story pager, article pager, gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsJobTest {
    /**
     * The server's three stories; stored() returns them in this order (newest created first), and
     * the first becomes the top story in the list header.
     */
    static final String TOP = "楚园大学2027年元旦放假安排", LIB = "图书馆期末延长开放时间", FAIR = "第十二届校园科技节开幕";

    static {
        // start is synchronized and marks a system property, so later calls only return the base
        // address.
        TestServer.start();
    }

    private Application app;
    private Login login;

    @Before
    public void setUp() throws Exception {
        TestProcess.drop(BaseLogin.class);
        app = RuntimeEnvironment.getApplication();
        // The provider was made with the helper that the process already holds; it is emptied, not replaced.
        app.getContentResolver().delete(News.CONTENT_URI, null, null);
        login = Login.getLogin(app);
        login.setSchoolKey("cydx");
        // Loads the school's module list, which news() searches.
        login.updateSchoolConfigIfNeed();
    }

    @Test
    public void listFromServerWithTopPagerRefreshesIntoProvider() throws Exception {
        NewsActivity a = open();
        final ListView list = list(a);
        // The delete below has to come after the loaders have finished, or a loader caught between
        // query and observer registration keeps the old rows.
        settle();
        app.getContentResolver().delete(News.CONTENT_URI, null, null);
        assertTrue(waitFor(() -> list.getCount() == 0 && stored("id").isEmpty())); // the top story's header too
        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_refresh));
        // The refresh refills the provider from the server and the list reloads from it.
        assertTrue(waitFor(() -> list.getCount() == 3 && stored("id").size() == 3));
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh_layout)).isRefreshing());

        View page = topPage(list);
        assertEquals(TOP, text(page, R.id.news_image_title));
        // The header pager holds one top story, so its indicator reads one of one.
        assertEquals("1/1", text(page, R.id.image_index_indicator));
        assertEquals(LIB, text(row(list, 1), R.id.news_title));
        assertEquals(FAIR, text(row(list, 2), R.id.news_title));
        page.performClick();
        ViewPager pager = (ViewPager) Robolectric.buildActivity(NewsDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get().findViewById(R.id.pager);
        // Tapping the top story opens the article pager at its first page.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(TOP, text(page(pager, 0), R.id.news_title));
        // The pager built the pages for rows 0 and 1; their downloads are awaited before the test
        // ends.
        assertTrue(contentStored(0, 1));
    }

    @Test
    public void articlePagerLoadsContentAndKeepsIt() {
        NewsActivity list = open();
        // Counted before any article loads, so the final check shows that loading content leaves
        // no extra request threads running.
        long dispatchers = dispatchers();
        ListView l = list(list);
        // The position and id are both 2, the third story.
        l.performItemClick(row(l, 2), 2, 2);
        NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
        // One page per stored story, with the tapped story current.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        final View article = page(pager, 2);
        assertEquals(FAIR, text(article, R.id.news_title));
        assertTrue(waitFor(() -> content(article) != null));
        assertTrue(content(article).contains("第十二届校园科技节"));
        // The downloaded body is also written to that story's row.
        assertTrue(stored("content").get(2).contains("第十二届校园科技节"));
        assertTrue(contentStored(1, 2));
        assertEquals("request threads", dispatchers, dispatchers());
    }

    /** The request threads alive: a request queue starts its own and keeps them until it is stopped. */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void galleryZoomsAndSharesThePicture() throws Exception {
        NewsActivity a = open();
        topPage(list(a)).performClick();
        NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        View wrapper = d.findViewById(R.id.news_image_wrapper);
        // The top story carries one picture, so the label counts one.
        assertEquals("图集，共 1张", text(wrapper, R.id.news_images_label));
        wrapper.performClick();
        NewsImagesActivity g = Robolectric.buildActivity(NewsImagesActivity.class,
                shadowOf(d).getNextStartedActivity()).setup().get();
        final TouchImageView image = (TouchImageView) g.findViewById(R.id.imageView);
        assertEquals("校园雪景", text(g.findViewById(R.id.pager_news_images), R.id.news_images_description));
        // The picture loads off the main thread; waitFor polls until the view holds it.
        assertTrue(waitFor(() -> image.getDrawable() != null));
        assertEquals(3f, image.getMaximumScale(), 0f);
        image.setScale(2f);
        assertEquals(2f, image.getScale(), 0.01f);

        // Sharing writes the picture to a file first, so the started activity is waited for.
        assertTrue(shadowOf(g).clickMenuItem(R.id.action_share));
        assertTrue(waitFor(() -> shadowOf(g).peekNextStartedActivity() != null));
        // The started intent is a chooser; the send intent it wraps is in EXTRA_INTENT.
        Intent send = shadowOf(g).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("《" + TOP + "》"));
        // The stream uri is a file path; decoding its bytes shows the shared picture is 320 by 180
        // pixels.
        byte[] png = Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        Bitmap shared = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(320, shared.getWidth());
        assertEquals(180, shared.getHeight());
        assertTrue(contentStored(0, 1));
    }

    @Test
    public void failedOrUnreadableRefreshStoresNothing() {
        // The module object is changed in place, so each open below builds its intent from the new
        // resUrl.
        Module news = news();
        news.resUrl = "nochannel";
        open(news);
        assertTrue(waitFor(() -> app.getString(R.string.msg_network_error).equals(ShadowToast.getTextOfLatestToast())));
        // This address answers, but with a calendar page that is not news, so the refresh fails at
        // reading rather than at the network, and shows a different toast.
        news.resUrl = TestServer.start() + "/files/calendar.html";
        open(news);
        assertTrue(waitFor(() -> "更新新闻出错".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(stored("id").isEmpty());
    }

    /**
     * Waits until the article pages that a pager made have stored their downloads, so that none
     * outlives the test and reaches the next one's provider.
     */
    private boolean contentStored(int... rows) {
        return waitFor(() -> {
            List<String> content = stored("content");
            for (int row : rows) {
                // A null column means that story's body has not been stored yet; rows are indexes
                // in stored()'s newest-first order.
                if (content.get(row) == null) return false;
            }
            return true;
        });
    }

    private Module news() {
        for (Module m : login.getSchool().getModules()) {
            // The first module marked as news is used.
            if (m.isNews()) return m;
        }
        throw new AssertionError("no news module");
    }

    private NewsActivity open() {
        Module news = news();
        // The news module's intent names the channel "campus" as its resUrl.
        assertEquals("campus", news.getIntent(app).getStringExtra("resUrl"));
        NewsActivity a = open(news);
        final ListView list = list(a);
        assertTrue(waitFor(() -> list.getCount() == 3 && stored("id").size() == 3));
        return a;
    }

    private NewsActivity open(Module m) {
        return Robolectric.buildActivity(NewsActivity.class, m.getIntent(app)).setup().get();
    }

    private static ListView list(NewsActivity a) {
        return (ListView) a.findViewById(R.id.yj_news_list);
    }

    private static View page(ViewPager pager, int i) {
        // The adapter's items are fragments, so the page is the fragment's view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
    }

    private static View row(ListView list, int i) {
        // Builds a new view for the row rather than reading the on-screen child.
        return list.getAdapter().getView(i, null, list);
    }

    private static View topPage(ListView list) {
        // The first row holds the top-story pager, which must have exactly one page.
        ViewPager pager = (ViewPager) row(list, 0).findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        return (View) pager.getAdapter().instantiateItem(pager, 0);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String content(View article) {
        WebView web = (WebView) article.findViewById(R.id.news_content);
        // Null until the WebView has been given content; after that, the data of its latest
        // loadDataWithBaseURL call.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private List<String> stored(String column) {
        List<String> l = new ArrayList<>();
        // One column, newest row first, matching the row indexes used by the tests.
        Cursor c = app.getContentResolver().query(News.CONTENT_URI, new String[]{column}, null, null, "created DESC");
        while (c.moveToNext()) l.add(c.getString(0));
        c.close();
        return l;
    }
}
