/*
 * Base fragment activity that keeps the application context and saved login, reports resume and
 * pause to Umeng, and cancels toasts on pause.
 */
package com.zenlebex.youjia.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.zenlebex.youjia.model.Login;

import zenlebex.ui.Toasts;

public class SimpleFragmentActivity extends FragmentActivity {
	protected Context mContext;
	protected Login mLogin;

	/**
	 * Subclasses must call super.onCreate before reading mContext or mLogin.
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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
