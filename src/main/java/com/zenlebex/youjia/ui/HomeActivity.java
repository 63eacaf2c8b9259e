/*
 * Shows the home screen: a grid of the user's enabled modules plus a logo, and starts one-time
 * setup work on a fresh launch. ModuleLoadTask builds the module list off the main thread and
 * hands it to a ModuleAdapter; a one-shot pre-draw listener then scales the grid's children in
 * with a Rebound spring. A ModuleIconLoadedEvent received while the activity is resumed restarts
 * that load, because registration with EventBus lasts from onResume to onPause. A single Handler
 * carries both the delayed setup prompt and the ten-second reset of the double-back-to-exit flag.
 */
package com.zenlebex.youjia.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.google.common.collect.Lists;
import com.zenlebex.timetable.service.AlarmIntentService;
import com.zenlebex.timetable.util.Fn;
import com.zenlebex.timetable.util.USettings;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.events.ModuleIconLoadedEvent;
import com.zenlebex.youjia.model.Module;
import com.zenlebex.youjia.ui.base.SimpleFragmentActivity;
import com.zenlebex.youjia.ui.guide.GuideSelectStartDayActivity;
import com.zenlebex.youjia.ui.settings.SettingsActivity;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.VersionUtils;
import com.zenlebex.youjia.util.YoujiaLog;

import de.greenrobot.event.EventBus;

import java.util.List;

import zenlebex.G;
import zenlebex.ui.Toasts;

public class HomeActivity extends SimpleFragmentActivity {

	/**
	 * Holds the most recent load so that an icon event can cancel it before a new one is started.
	 */
	private AsyncTask<Void, Void, List<Module>> mModuleLoadTask;
	
	final Runnable mCheckPromptTask = new Runnable() {
		public void run() {
			promptIfNeedInner();
		}
	};

	/**
	 * 处理未设置开学日, 创建课程表等指引/对话框等. 
	 */
	private void promptIfNeed() {
		// The 100 ms delay lets onCreate return before any dialog or guide activity is opened.
		mHandler.postDelayed(mCheckPromptTask, 100);
	}
	
	/**
	 * At most one prompt is shown per call, in this order: auto-start hint, then the missing start
	 * day, then the missing timetable.
	 */
	final void promptIfNeedInner() {
		if (mLogin.needPromptSetupAutoStart()) {
			// The schedule action is started before the dialog is shown, so it runs whether or not
			// the user reads the hint.
			AlarmIntentService.startActionSchedule(mContext);
			VersionUtils.builder(this).setMessage(R.string.may_need_setup_auto_start)
					.setPositiveButton(R.string.ok_iknow, null).show();
		} else if (mLogin.needPromptSetStartDay()) {
			startActivity(new Intent(mContext, GuideSelectStartDayActivity.class));
		} else if (mLogin.needPromptAddTimeTable()) {
			VersionUtils.builder(this).setTitle(R.string.title_tips)
					.setMessage(R.string.pref_message_invalid_timetable)
					.setNegativeButton(R.string.remind_me_later, null)
					.setPositiveButton(R.string.add_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityUtils.viewTimeTable(HomeActivity.this);
						}
					}).show();
		}
	}
	
	public void enterSettings(View v) {
		startActivity(new Intent(mContext, SettingsActivity.class));
		ActivityUtils.overideActivityTransitionAnimation(this);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_close_exit);
		// Drops a pending flag reset so that it does not fire after the activity has finished.
		mHandler.removeCallbacks(mCancelStaleExitFlagTask);
	}

	GridView mGridView;

	protected void initViews() {
		mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onModuleClicked((Module) parent.getItemAtPosition(position));
			}
		});
		((ImageView) findViewById(R.id.logo)).setMaxWidth((int) (0.6218f * G.widthPixels));
		// First load; the result arrives in onPostExecute on the main thread.
		mModuleLoadTask = new ModuleLoadTask().execute();
	}
	
	void onModuleClicked(final Module module) {
		// A module that prefers Wi-Fi asks for confirmation when G.isWifi() is false; choosing OK
		// enters it anyway, and cancel does nothing.
		if (module.preferWifi && !G.isWifi()) {
			VersionUtils.builder(this)
					.setTitle(R.string.title_caution)
					.setMessage(R.string.warn_prefer_wifi)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							performEnterModule(module);
						}
					}).show();
		} else {
			performEnterModule(module);
		}
	}
	
	void performEnterModule(Module module) {
		startActivity(module.getIntent(mContext));
		ActivityUtils.overideActivityTransitionAnimation(this);
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		// Runs before super.onCreate.
		ActivityUtils.fadeInFromCenter(this);
		super.onCreate(icicle);

		YoujiaLog.i("home icicle=" + icicle);
		YoujiaLog.i("home intent=" + getIntent());

		setContentView(R.layout.home);
		if (USettings.getBoolean(mContext, "pref_use_wallpaper_as_home_bg")) {
			G.useWallpaperAsWindowBg(getWindow());
		}
		initViews();

		// icicle is non-null when the activity is recreated from saved state, so the update check,
		// sync, push handling and setup prompt run only on a fresh start.
		if (icicle == null) {
			ActivityUtils.checkUpdate(mContext);
			// Refreshes the school config and downloads the module icons that come as URLs.
			mLogin.startSyncService();
			ActivityUtils.handlePushIntent(this, getIntent());
			promptIfNeed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		YoujiaLog.w("Home will destroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls return this newer one rather than
		// the launch intent.
		setIntent(intent);
		ActivityUtils.handlePushIntent(this, intent);
	}

	final Handler mHandler = new Handler();
	boolean exit = false;

	@Override
	public void onBackPressed() {
		// The first press only arms the flag and shows a toast; a second press within ten seconds
		// finishes the activity.
		if (exit) {
			finish();
		} else {
			exit = true;
			Toasts.showLong(mContext, "再按一次退出!");
			// After 10 * 1000 ms = 10 s the flag is cleared, so a later single press arms it again
			// instead of exiting.
			mHandler.postDelayed(mCancelStaleExitFlagTask, 10 * 1000);
		}
	}

	final Runnable mCancelStaleExitFlagTask = new Runnable() {
		@Override
		public void run() {
			exit = false;
			// Clears any further queued copies of this runnable, for example when back was pressed
			// again after a reset.
			mHandler.removeCallbacks(mCancelStaleExitFlagTask);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		YoujiaLog.i("newConfig=" + newConfig);
	}

	/**
	 * Static, so other classes can read it; it is true only between onResume and onPause of this
	 * activity.
	 */
	public static boolean sIsVisible = false;

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters here to pair with the register in onResume; icon events sent while paused
		// are not handled by this activity.
		EventBus.getDefault().unregister(this);
		sIsVisible = false;
	}

	public void onEventMainThread(ModuleIconLoadedEvent event) {
		// A load still running is cancelled; the grid reloads either way, since the icons mostly
		// arrive after the load has finished.
		if (mModuleLoadTask != null) {
			// cancel(false) lets doInBackground finish, but a cancelled AsyncTask calls
			// onCancelled instead of onPostExecute, so its stale list never reaches the grid.
			mModuleLoadTask.cancel(false);
		}
		// An AsyncTask can only run once, so start a fresh one.
		mModuleLoadTask = new ModuleLoadTask().execute();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		YoujiaLog.i("onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		YoujiaLog.i("onResume");
		EventBus.getDefault().register(this);
		sIsVisible = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		YoujiaLog.i("onStart");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		YoujiaLog.w("Home will leave? find reason");
	}
	
	private final ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		
		@Override
		public boolean onPreDraw() {
			// Removed at once so the pop-in runs once for each time the listener is added;
			// returning false skips this frame, so the children are never drawn at their old scale
			// first.
			mGridView.getViewTreeObserver().removeOnPreDrawListener(this);
			popModuleIn();
			return false;
		}
	};

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	final void popModuleIn() {
		if (VersionUtils.hasIceCreamSandwich()) {
			// A new spring system is created on each call; the spring moves from its starting
			// value toward the end value of 1, and each update applies the current value to both
			// axes.
			final Spring spring = SpringSystem.create().createSpring();
			final ViewGroup viewGroup = mGridView;
			// Only the children that exist at this moment are scaled; views created later keep
			// their own scale. A reload empties the grid until its next layout and brings its own
			// pop-in, so missing children are skipped.
			final int childCount = viewGroup.getChildCount();
			spring.addListener(new SimpleSpringListener() {
				@Override
				public void onSpringUpdate(Spring spring) {
					for (int i = 0; i < childCount; i++) {
						View child = viewGroup.getChildAt(i);
						if (child == null) {
							continue;
						}
						final float value = (float) spring.getCurrentValue();
						child.setScaleX(value);
						child.setScaleY(value);
					}
				}
			});
			// Setting the end value is what starts the spring moving.
			spring.setEndValue(1);
		}
	}

	class ModuleLoadTask extends AsyncTask<Void, Void, List<Module>> {

		@Override
		protected List<Module> doInBackground(Void... params) {
			List<Module> showModules = Lists.newArrayList();
			// A module is shown only if it has a bitmap and an intent; a module lacking either is
			// logged and left out.
			for (Module module : mLogin.getUserEnabledModule()) {
				Bitmap bitmap = mLogin.getBitmapForModule(module);
				if (bitmap == null) {
					YoujiaLog.e("No module Bitmap for " + module);
				} else {
					// The bitmap and unread count are written onto the Module objects themselves,
					// which the adapter then receives.
					module.mBitmap = bitmap;
					if (module.getIntent(mContext) == null) {
						YoujiaLog.e("No module Intent for " + module);
					} else {
						// The unread count is fetched only in the VIP build and only for the
						// message-center module.
						if (VersionUtils.isVIP() && module.isMessageCenter()) {
							module.mUnreadCount = mLogin.unreadMessageCount();
						}
						showModules.add(module);
					}
				}
			}
			return showModules;
		}

		@Override
		protected void onPostExecute(List<Module> result) {
			if (YoujiaLog.INFO) {
				YoujiaLog.i("modules will display=" + result);
			}
			if (Fn.bool(result)) {
				/**
				 *  one or all module registered.
				 */
				mGridView.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
				mGridView.setAdapter(new ModuleAdapter(mContext, result, mGridView));
			}
		}
	}
}
