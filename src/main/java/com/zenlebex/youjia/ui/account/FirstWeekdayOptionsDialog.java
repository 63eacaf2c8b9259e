/*
 * Dialog asking which day starts the week. Each button dismisses it first; Monday reports 1 and
 * Sunday reports 7 to the listener, while cancel, or a null listener, reports nothing.
 */
package com.zenlebex.youjia.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenlebex.youjia.R;

public class FirstWeekdayOptionsDialog extends Dialog {

	OnSelectFirstWeekdayListener mOnClickListener;

	public FirstWeekdayOptionsDialog(Activity activity,
			OnSelectFirstWeekdayListener clickListener) {
		super(activity);
		// Window features must be requested before content is set, so this runs here, ahead of
		// setContentView in onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		mOnClickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_first_weekday_options);
		findViewById(R.id.common_btn_option_monday).setOnClickListener(
				mInnerListener);
		findViewById(R.id.common_btn_option_sunday)
				.setOnClickListener(mInnerListener);
		findViewById(R.id.common_btn_option_cancel).setOnClickListener(
				mInnerListener);
	}

	/**
	 * One listener serves all three buttons, and the clicked view's id decides which choice, if
	 * any, is reported.
	 */
	private final View.OnClickListener mInnerListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			if (mOnClickListener != null) {
				final int id = v.getId();
				if (R.id.common_btn_option_sunday == id) {
					mOnClickListener.onSelectFirstWeekday(7);
				} else if (R.id.common_btn_option_monday == id) {
					mOnClickListener.onSelectFirstWeekday(1);
				}
			}
		}
	};

	public static interface OnSelectFirstWeekdayListener {
		/**
		 * 选择的每周第一天：1 表示周一，7 表示周日
		 */
		public void onSelectFirstWeekday(int whichWeekday);
	}
}
