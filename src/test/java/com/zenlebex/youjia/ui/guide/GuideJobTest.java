/*
 * Drives three guide screens with Robolectric against the test server, which starts once when the
 * class loads. The start-day test checks two things: putting the prompt off leaves the login still
 * needing a start day, and confirming stores the picked date. The usage-guide test checks the page
 * count, sharing the guide image through a send target that resolves, and closing the screen. The
 * import-guide test checks its single button. Login state comes from the reset, tap and text
 * helpers imported from AccountJobTest.
 */
package com.zenlebex.youjia.ui.guide;

import static android.os.Looper.getMainLooper;
import static com.zenlebex.youjia.ui.account.AccountJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.DatePicker;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestServer;
import com.zenlebex.youjia.model.Login;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** The guides: the term start day, the usage guide, the post-import guide. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobTest {
    static {
        TestServer.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startDayPromptKeepsThePickedDayOrNothingWhenPutOff() {
        Login login = reset("lhsf"); // its term start is not confirmed
        assertTrue(login.needPromptSetStartDay());
        // The first screen is closed with cancel, so the second, separate screen starts from the
        // same unconfirmed login, and the prompt flag must still be set between the two.
        GuideSelectStartDayActivity later = Robolectric.buildActivity(GuideSelectStartDayActivity.class).setup().get();
        later.findViewById(R.id.btn_cancel).performClick();
        assertTrue(later.isFinishing());
        assertTrue(login.needPromptSetStartDay());

        GuideSelectStartDayActivity a = Robolectric.buildActivity(GuideSelectStartDayActivity.class).setup().get();
        Calendar day = Calendar.getInstance();
        // Going twenty days back keeps the date in the past. Both sides go through
        // Dates.formatDate, so only what that formatting keeps is compared, not the raw Calendar
        // values.
        day.add(Calendar.DAY_OF_MONTH, -20);
        ((DatePicker) a.findViewById(R.id.guide_start_day_picker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        a.findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Dates.formatDate(day.getTime()), Dates.formatDate(login.getStartDay()));
        assertFalse(login.needPromptSetStartDay());
    }

    @Test
    public void usageGuidePagesShareTheImageToWeiboAndEnterFinishes() {
        UsageGuideActivity a = Robolectric.buildActivity(UsageGuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(pager.findViewById(R.id.guide_hand));
        // Page 2 is the last of the three. Idling the main looper lets the pager settle before the
        // share tap.
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();

        // With no activity resolving the send intent, the screen must show the toast and start
        // nothing.
        tap(a, R.string.yj_share_weibo);
        assertEquals("没有找到新浪微博", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        ResolveInfo weibo = new ResolveInfo();
        weibo.activityInfo = new ActivityInfo();
        weibo.activityInfo.name = "com.sina.weibo.ComposerDispatchActivity";
        weibo.activityInfo.packageName = "com.sina.weibo";
        weibo.activityInfo.applicationInfo = new ApplicationInfo();
        weibo.activityInfo.applicationInfo.packageName = "com.sina.weibo";
        // The fake target is registered for exactly the action, category and type that the screen
        // queries. The second tap therefore resolves to it and names its class as the component.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
                .addCategory(Intent.CATEGORY_DEFAULT).setType("image/*"), weibo);
        tap(a, R.string.yj_share_weibo);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.sina.weibo.ComposerDispatchActivity", share.getComponent().getClassName());
        // The stream must point to a real, non-empty file that the screen wrote, not just a Uri.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        tap(a, R.string.yj_enter);
        assertTrue(a.isFinishing());
    }

    @Test
    public void importGuideClosesOnItsButton() {
        GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(a.getString(R.string.guide_imported_subject_ok), text(a.findViewById(R.id.btn_ok)));
        a.findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
    }
}
