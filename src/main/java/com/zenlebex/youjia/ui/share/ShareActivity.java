/*
 * Share screen. On creation it starts SendAppAsyncTask, which, behind a progress dialog, copies
 * the installed APK into a KeBiao folder on external storage and returns a Bundle with the folder
 * name, file name and path, or an empty Bundle if any step fails. onPostExecute passes that Bundle
 * to initViews, which either shows the export message and sets the button to share the file
 * through a chooser, or shows a not-found message and sets the button to copy the download URL to
 * the clipboard. share sets mHasTriedSend, and onRestart then shows a follow-up hint and reports
 * an analytics event.
 */
package com.zenlebex.youjia.ui.share;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.util.Utils;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.ui.base.BaseActivity;
import com.zenlebex.youjia.util.UmengHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zenlebex.compat.Env;
import zenlebex.ui.Toasts;

/**
 * 掌上课表分享Activity
 */
public class ShareActivity extends BaseActivity {

	/**
	 * Set only when the export succeeded; share reads it, and the button calls share only in that
	 * case.
	 */
	private String mApkPath;
	/**
	 * Becomes true on the first share; onRestart checks it.
	 */
	private boolean mHasTriedSend = false;
	/**
	 * Assigned in initViews; onRestart uses it only after share, which is reachable only once
	 * initViews has run.
	 */
	private TextView mHintAfterSend;

	/**
	 * Writes the download URL string resource through ClipData when Env.hasICS holds, otherwise
	 * through the older text clipboard, then shows a success toast.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void copyToClipboard() {
		String url = getString(R.string.youjia_app_download_url);
		if (Env.hasICS) {
			ClipData clip = ClipData.newPlainText(getString(R.string.youjia_app_home_label), url);
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(clip);
		} else {
			@SuppressWarnings("deprecation")
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(url);
		}

		Toasts.showSuccess(mContext, R.string.download_url_have_copied_bo_clipboard);
	}

	/**
	 * Inner, non-static, so it reads package data through the enclosing activity; the stored
	 * context is used only for Umeng reports.
	 */
	public class SendAppAsyncTask extends AsyncTask<Void, Void, Bundle> {
		private Context context;

		public SendAppAsyncTask(Context context) {
			this.context = context;
		}

		// 将安装包复制到外部存储
		private Bundle sendApp() {
			String packageName = getPackageName();
			PackageManager pm = getPackageManager();
			Bundle result = new Bundle();
			// Stays null if the package lookup fails, and then the file name is "kebiao-.apk";
			// version "2.1" gives "kebiao-2.1.apk".
			String versionName = null;
			try {
				versionName = pm.getPackageInfo(packageName, 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			String sourceFile = getApplicationInfo().sourceDir;
			// Without the installed package's path, probes install paths suffixed -1 through -99
			// and keeps the first that exists.
			for (int suffix = 1; sourceFile == null && suffix < 100; suffix++) {
				// For example, suffix 1 gives "/data/app/<package>-1.apk".
				sourceFile = "/data/app/" + packageName + "-" + suffix + ".apk";
				File file = new File(sourceFile);
				if (file.exists()) {
					break;
				} else {
					sourceFile = null;
				}
			}

			// With no path found, a failure is reported with code "404" and the Bundle stays
			// empty.
			if (sourceFile == null) {
				UmengHelper.reportAppFailed(context, "404");
				Log.d("hehe", "无法分享");
			} else {
				// When external storage is not writable, only a log line is written and the Bundle
				// stays empty, so initViews falls back to the clipboard button.
				if (!Utils.isExternalStorageWritable()) {
					Log.d("hehe", "外部存储或SD卡不可用");
				} else {
					File destDir = new File(Environment.getExternalStorageDirectory(), "KeBiao");
					// An existing folder is fine here; if it cannot be made, opening the output
					// below throws and the catch handles it.
					destDir.mkdirs();

					StringBuilder nameBuilder = new StringBuilder();
					nameBuilder.append("kebiao-");
					if (versionName != null) {
						nameBuilder.append(versionName);
					}
					nameBuilder.append(".apk");
					String apkName = nameBuilder.toString();

					File destFile = new File(destDir, apkName);

					// An existing export with the same name and size is reused without copying;
					// one that differs in size, such as a copy cut short, is copied again.
					if (destFile.exists() && destFile.length() == new File(sourceFile).length()) {
						// Same three keys as after a fresh copy; initViews reads them.
						result.putString("dirName", "KeBiao");
						result.putString("output_filename", apkName);
						result.putString("dest_file", destFile.getAbsolutePath());
						Log.d("hehe", "exists ok");
					} else {
						InputStream in = null;
						OutputStream out = null;
						try {
							in = new BufferedInputStream(new FileInputStream(sourceFile));
							out = new BufferedOutputStream(new FileOutputStream(destFile));
							// Copies one byte at a time; the buffered streams keep this from
							// turning into one system call per byte.
							for (int b = in.read(); b != -1; b = in.read()) {
								out.write(b);
							}
							out.flush();
							// Closed inside the try, so an error while flushing or closing reaches
							// the catch, and the result keys are put only after the copy has fully
							// succeeded.
							out.close();
							UmengHelper.reportAppSuccess(context);
							Log.d("hehe", "Create ok");
							result.putString("dirName", "KeBiao");
							result.putString("output_filename", apkName);
							result.putString("dest_file", destFile.getAbsolutePath());
						} catch (IOException e) {
							e.printStackTrace();
							UmengHelper.reportAppFailed(context, e.toString());
							Log.d("hehe", "创建失败");
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}

				}
			}
			return result;
		}

		@Override
		protected Bundle doInBackground(Void... params) {
			return sendApp();
		}

		@Override
		protected void onPostExecute(Bundle result) {
			// Views are filled before the dialog is dismissed, so the dialog never uncovers an
			// unfilled screen.
			initViews(result);
			DialogMaster.dismissDialog();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogMaster.showProgressDialog(ShareActivity.this, "正在创建分享...");
		}

	}

	/**
	 * Success is judged by dirName being longer than one character: "KeBiao" passes, while a
	 * missing key gives null and selects the clipboard branch.
	 */
	public void initViews(Bundle extras) {
		super.initViews();
		TextView tip = (TextView) findViewById(R.id.tip);
		Button shareButton = (Button) findViewById(R.id.btn_share);
		mHintAfterSend = (TextView) findViewById(R.id.hint_after_send);
		String dirName = extras.getString("dirName");
		if (dirName != null && dirName.length() > 1) {
			mApkPath = extras.getString("dest_file");

			// File and folder names are wrapped in <b> tags, which Html.fromHtml renders as bold.
			String filename = "<b> " + extras.getString("output_filename") + " </b>";
			dirName = "<b> " + dirName + " </b>";
			tip.setText(Html.fromHtml("已经将安装包(" + filename + ")导出到" + dirName + "文件夹。你可以将安装包发送给朋友啦!"));

			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
		} else {
			tip.setText(Html.fromHtml(getString(R.string.apk_not_found)));
			shareButton.setText(R.string.copy_to_clipboard);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					copyToClipboard();
				}
			});
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set here, since initViews later looks up tip, btn_share and
		// hint_after_send in it.
		setContentView(R.layout.activity_share);

		// 复制apk
		new SendAppAsyncTask(this).execute();

		setOverrideExitAnimation(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items; only Up is handled
		// below.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {

		// android.R.id.home is the Up button in the action bar; it closes the screen.
		case android.R.id.home:
			finish();
			returnValue = true;
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs when the activity returns from being stopped, such as coming back from
		// the app chosen in share.
		if (mHasTriedSend) {
			mHintAfterSend.setVisibility(View.VISIBLE);
			UmengHelper.reportSendApp(mContext, "after_send_app");
		}
	}

	protected void share() {
		Intent shareIntent = new Intent();
		// Builds a file URI straight from the exported path on external storage.
		Uri uri = Uri.fromFile(new File(mApkPath));
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("application/vnd.android.package-archive");
		startActivity(Intent.createChooser(shareIntent, "分享 via"));

		// The event is reported and the flag set right after the chooser starts, whether or not a
		// target app is picked.
		UmengHelper.reportSendApp(mContext, "click");
		mHasTriedSend = true;
	}
}
