/*
 * Renders the week timetable picture in ShowMySubjectActivity with native graphics, then checks
 * its size, cell colours, the mood text and each share target. setUp drops the cached login and
 * seeds two subjects, so the picture, the shared text and the saved PNG all come from the same
 * data. The share targets run in order on one screen. The file written by the first share has the
 * same path as the one later handed to the chat share.
 */
package com.zenlebex.youjia.ui.show;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.TestProcess;
import com.zenlebex.youjia.model.BaseLogin;
import com.zenlebex.youjia.sns.Oauth2TokenKeeper;
import com.zenlebex.youjia.util.YoujiaLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Show my timetable: the week table drawn into a picture, with a mood text, shared to each target. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMySubjectJobTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestProcess.drop(BaseLogin.class);
        app = RuntimeEnvironment.getApplication();
        // Each subject takes sections from and from+1 in weeks 1 to 18, in the colour given.
        Subjects.bulkAddSubject(app, Arrays.asList(subject("高等数学(II)A", 0, 1, 0x57caff), subject("大学英语", 2, 3, 0xffa600)));
    }

    @Test
    public void weekTablePictureWithMoodIsSharedToEachTarget() throws Exception {
        ShowMySubjectActivity a = Robolectric.buildActivity(ShowMySubjectActivity.class).setup().get();
        // 200 ms of looper time lets the screen draw the picture into the thumbnail before it is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        ImageView thumb = (ImageView) a.findViewById(R.id.show_pic_thumb_imageView);
        Bitmap pic = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        assertEquals(600, pic.getWidth());
        // The height is twelve section rows of 92 plus three fixed bands: 58 + 1104 + 26 + 148 =
        // 1336, the same height the weibo post logs below.
        assertEquals(58 + 12 * 92 + 26 + 148, pic.getHeight());
        // Monday 1-2 and Wednesday 3-4 in their colours; Tuesday 1 empty
        assertEquals(0xff57caff, pic.getPixel(24 + 2, 84 + 2));
        // Cells step 81 px per weekday and 92 px per section. The second subject, weekday 2 from
        // section 3, therefore sits two columns and two rows from the first cell. The +2 keeps
        // each probe inside its cell.
        assertEquals(0xffffa600, pic.getPixel(24 + 2 * 81 + 2, 84 + 2 * 92 + 2));
        assertEquals(Color.rgb(242, 242, 242), pic.getPixel(24 + 81 + 2, 84 + 2));

        EditText text = (EditText) a.findViewById(R.id.show_text);
        assertEquals(a.getString(R.string.share_emotion_cool), text.getText().toString());
        a.findViewById(R.id.option_emoji_happy).performClick();
        assertEquals(a.getString(R.string.share_emotion_happy), text.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.emoji_happy_indicator).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.emoji_cool_indicator).getVisibility());
        // The shared text wraps the edited mood between the two fixed strings, and every target
        // below must send exactly this text.
        String shown = a.getString(R.string.share_ads_tag) + text.getText() + a.getString(R.string.share_ads_text);

        a.findViewById(R.id.option_share_to_other).performClick();
        // Share to other starts a chooser, so the send intent is its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shown, send.getStringExtra(Intent.EXTRA_TEXT));
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        byte[] png = Files.readAllBytes(file.toPath());
        // Decoding the saved file confirms it is a real image with the picture's height.
        assertEquals(pic.getHeight(), BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());

        // Debug logging exposes the posted request, so its text and picture size can be searched
        // for. The flag is switched off before the assert, so it does not stay on when the check
        // fails.
        YoujiaLog.DEBUG = true;
        a.findViewById(R.id.option_share_to_weibo).performClick();
        assertTrue(Oauth2TokenKeeper.readWeiboToken(app).isSessionValid());
        boolean posted = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(YoujiaLog.TAG)) {
            posted |= item.msg.contains("\"text\":\"" + shown + "\"") && item.msg.contains("\"pic_size\":\"600x1336\"");
        }
        YoujiaLog.DEBUG = false;
        assertTrue("weibo post with picture", posted);

        a.findViewById(R.id.option_share_to_qzone).performClick();
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.option_share_to_renren).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(a.getString(R.string.classtable_show_success), ShadowToast.getTextOfLatestToast());

        // With no app for the chat package, the screen shows a toast. Once two of its activities
        // resolve, the timeline one must be chosen and receive the same text and file.
        a.findViewById(R.id.option_share_to_weixin).performClick();
        assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast());
        Intent wx = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*").setPackage("com.tencent.mm");
        for (String name : new String[]{"com.tencent.mm.ui.tools.ShareToTimeLineUI", "com.tencent.mm.ui.tools.ShareImgUI"}) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = "com.tencent.mm";
            ri.activityInfo.name = name;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(wx, ri);
        }
        a.findViewById(R.id.option_share_to_weixin).performClick();
        Intent toWx = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", toWx.getComponent().getClassName());
        assertEquals(shown, toWx.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(file.getPath(), ((Uri) toWx.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    private static Subject subject(String name, int weekday, int from, int color) {
        Subject s = new Subject();
        s.name = name;
        s.weekday = weekday;
        s.weekFrom = 1;
        s.weekTo = 18;
        s.sectionFrom = from;
        s.sectionTo = from + 1;
        s.setColor(color);
        return s;
    }
}
