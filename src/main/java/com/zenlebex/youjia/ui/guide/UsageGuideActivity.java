/*
 * Usage guide screen: a ViewPager of guide pages, a button that closes it, and a button that sends
 * a bundled promotional image to the Sina Weibo client. uriForSharedPic copies that image from the
 * assets into the disk cache once and hands back a file URI; shareToWeibo attaches it to an
 * ACTION_SEND intent aimed directly at the Weibo activity.
 */
package com.zenlebex.youjia.ui.guide;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenlebex.timetable.util.FileUtils;
import com.zenlebex.youjia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import zenlebex.ui.Toasts;

public class UsageGuideActivity extends FragmentActivity {
	private ViewPager mPager;

	private void initViews() {
		mPager = (ViewPager) findViewById(R.id.pager);
		UsageGuidePagerAdapter adapter = new UsageGuidePagerAdapter(
				getSupportFragmentManager());
		mPager.setAdapter(adapter);
	}

	/**
	 * Returns a file URI for the cached share image, or null after showing a failure toast when
	 * the file cannot be created or written.
	 */
	public static Uri uriForSharedPic(Context context) {

		File destFile = FileUtils.getDiskCacheDir(context,
				"youjia_share_img.jpg");
		try {

			// The asset is copied only when the cache file is missing; later calls reuse the file
			// as it is.
			if (destFile.exists() == false) {
				FileOutputStream output = new FileOutputStream(destFile);
				InputStream input = context.getAssets().open(
						"img_share_youjia_app.jpg");
				// available() serves only as the starting buffer size; the loop reads until read()
				// returns -1.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream(
						input.available());
				for (int abyte = input.read(); abyte != -1; abyte = input
						.read()) {
					bytes.write(abyte);
				}
				output.write(bytes.toByteArray());
				output.flush();
				output.close();
				input.close();
			}
			return Uri.fromFile(destFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toasts.showFailure(context, "创建文件失败");
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			Toasts.showFailure(context, "写入文件失败");
			return null;
		}

	}

	/**
	 * Takes a View so a layout onClick attribute can call it; it simply closes the guide.
	 */
	public void enter(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usage_guide);
		initViews();
	}

	public void shareToWeibo(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享【掌上课表】");
		intent.putExtra(Intent.EXTRA_TITLE, "分享【掌上课表】");
		// This extra is null when the image copy failed, and the intent is still sent.
		intent.putExtra(Intent.EXTRA_STREAM, uriForSharedPic(context));
		@SuppressWarnings("deprecation")
		List<ResolveInfo> riList = getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		ResolveInfo weiboRi = null;
		// Keeps the first matching activity whose package is com.sina.weibo; other apps that
		// accept the intent are ignored.
		for (ResolveInfo ri : riList) {
			if ("com.sina.weibo".equals(ri.activityInfo.applicationInfo.packageName)) {
				weiboRi = ri;
				break;
			}
		}
		if (weiboRi == null) {
			Toasts.showShort(context, "没有找到新浪微博");
		} else {
			// Naming the class makes the intent explicit, so Weibo opens directly with no chooser.
			intent.setClassName("com.sina.weibo", weiboRi.activityInfo.name);
			startActivity(intent);
		}
	}

	/**
	 * Layout onClick entry; passes the application context, which is used for the cache file and
	 * the toasts.
	 */
	public void shareToWeibo(View v) {
		shareToWeibo(getApplicationContext());
	}

}
