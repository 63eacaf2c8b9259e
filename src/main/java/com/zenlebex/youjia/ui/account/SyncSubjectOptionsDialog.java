/*
 * Dialog offering upload or download of subjects. Every button dismisses it first; upload and
 * download call the matching listener method, and cancel only closes it.
 */
package com.zenlebex.youjia.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenlebex.youjia.R;

public class SyncSubjectOptionsDialog extends Dialog {

	SyncOptionListener mListener;

	public SyncSubjectOptionsDialog(Activity activity,
			SyncOptionListener listener) {
		super(activity);
		// Requested in the constructor because window features must precede setContentView in
		// onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_sync_subject_options);
		findViewById(R.id.common_btn_option_upload).setOnClickListener(
				mInnerListener);
		findViewById(R.id.common_btn_option_download).setOnClickListener(
				mInnerListener);
		findViewById(R.id.common_btn_option_cancel).setOnClickListener(
				mInnerListener);
	}

	private final View.OnClickListener mInnerListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			// With a null listener, every button only dismisses the dialog.
			if (mListener != null) {
				int id = v.getId();
				if (id == R.id.common_btn_option_download) {
					mListener.onDownload();
				} else if (id == R.id.common_btn_option_upload) {
					mListener.onUpload();
				}
			}
		}
	};

	public static interface SyncOptionListener {
		public void onUpload();
		public void onDownload();
	}
}
