/*
 * Base action-bar activity: on creation it keeps the application context and the saved login,
 * reports resume and pause to Umeng analytics, cancels any shown toast on pause, and turns on the
 * Up button after creation finishes.
 */
package com.zenlebex.youjia.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.umeng.analytics.MobclickAgent;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.util.YoujiaLog;

import zenlebex.ui.Toasts;

public class SimpleActionBarActivity extends ActionBarActivity {
	protected static final boolean DEBUG = YoujiaLog.DEBUG;
	public Context mContext;
	public Login mLogin;

	/**
	 * mContext and mLogin are filled only here, so a subclass reads them as null until it has
	 * called super.onCreate.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mLogin = Login.getLogin(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Toasts.cancel();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the subclass onCreate has finished, so its content view and theme are already
		// in place when the action bar is looked up.
		setupActionBar();

	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	protected void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();

		// The action bar is null when the theme provides none; then nothing is changed.
		if (actionBar != null) {
			// Show the Up button in the action bar.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

	}

}
