/*
 * Shows a title-less choice between picking an image from the media store and taking a picture,
 * and passes the tapped button on to the host activity. onAttach requires the host to be a
 * View.OnClickListener; each button closes the dialog and then forwards the same view, so the host
 * can tell the choices apart by view id.
 */
package com.zenlebex.youjia.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.zenlebex.youjia.R;

/**
 * Simple dialog used for get a avatar for user.
 * the host Activity should implements View.OnClickListener.
 */
public class HowToGetPictureDialogFragment extends DialogFragment {

	OnClickListener mOnClickListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnClickListener = (OnClickListener) activity;
		} catch (ClassCastException e) {
			// The cast failure is rethrown with a message naming the host that does not implement
			// OnClickListener.
			throw new ClassCastException(activity.toString() + " must implement OnClickListener");
		}
	}
	
	private final OnClickListener mInnerListener = new OnClickListener() {
		public void onClick(View v) {
			// The dialog is dismissed before the host is notified.
			HowToGetPictureDialogFragment.this.dismiss();
			mOnClickListener.onClick(v);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
		View v = inflater.inflate(R.layout.common_how_to_get_picture_dialog, container, false);
		v.findViewById(R.id.common_btn_choose_from_mediastore).setOnClickListener(mInnerListener);
		v.findViewById(R.id.common_btn_take_a_picture).setOnClickListener(mInnerListener);
		Dialog dialog = getDialog();
		dialog.setCanceledOnTouchOutside(true);
		// onCreateView runs before the dialog receives its content, which requestWindowFeature
		// requires.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return v;
	}

}
