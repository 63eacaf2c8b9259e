/*
 * Adds the app's Volley queue, shared click and up-button handling, and an optional exit
 * transition to the timetable base activity. Subclasses register this as click listener and call
 * super.onClick, which does nothing here. finish() adds the app's open/close pair only after
 * setOverrideExitAnimation(true).
 */
package com.zenlebex.youjia.ui.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.YoujiaLog;

/**
 * The app's screens on the login-checked base, with the app's request queue and shared hooks.
 */
public abstract class BaseActivity extends com.zenlebex.timetable.ui.base.BaseActivity implements
		View.OnClickListener {
	protected static final boolean DEBUG = YoujiaLog.DEBUG;
	protected RequestQueue _requestQueue;
	private boolean mOverrideExitAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, so _requestQueue is still null while the parent's
		// onCreate runs.
		_requestQueue = TimeTableApp.queue();
	}

	/**
	 * Hook for finding views; subclasses call it themselves once their layout is set.
	 */
	protected void initViews() {
	}

	protected void setOverrideExitAnimation(boolean override) {
		mOverrideExitAnimation = override;
	}

	@Override
	public void finish() {
		super.finish();
		if (mOverrideExitAnimation) {
			ActivityUtils.overideActivityTransitionAnimation(this);
		}
	}

	protected void hideActionBar() {
		ActivityUtils.hideActionBar(this);
	}

	protected void setGuideTitle(CharSequence title) {
		TextView guideTitle = (TextView) findViewById(R.id.guide_title);
		// Layouts without a guide_title view are skipped rather than failing.
		if (guideTitle != null) {
			guideTitle.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up item closes the screen like back and reports the item as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
