/*
 * Builds a dialog that collects a campus name and a season label and passes both to a listener
 * when OK is tapped. The constructor sets up the window and stores the listener. onCreate inflates
 * the layout, looks up the views and wires the OK button. The button handler reads the trimmed
 * text and the checked radio button's tag, then turns that tag into a season label.
 */
package com.zenlebex.youjia.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlebex.youjia.R;

/**
 * 校区名称和时令编辑对话框
 * 
 */
public class TimeTableCampusSeasonEditorDialog extends Dialog {

	public interface OnCampusNameSeasonEditDoneListener {
		void onCampusNameSeasonEditDone(String campusName, String season);
	}

	OnCampusNameSeasonEditDoneListener mListener;

	TextView mInputCampusName;

	private CheckBox mCheckboxCampusNameInsense;

	private View mButtonOk;

	RadioGroup mRadioGroupSeason;

	public TimeTableCampusSeasonEditorDialog(Activity context, OnCampusNameSeasonEditDoneListener listener) {
		super(context);

		mListener = listener;

		// requestFeature must run before any content view is set, and setContentView is only
		// called later in onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去除对话框标题
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置背景范围外边缘透明化

		// Only the OK button closes the dialog from its own controls, because touches outside it
		// are ignored.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.timetable_campus_season_editor);

		mInputCampusName = (TextView) findViewById(R.id.input_campus_name);
		mCheckboxCampusNameInsense = (CheckBox) findViewById(R.id.timetable_checkbox_campus_insense);
		mRadioGroupSeason = (RadioGroup) findViewById(R.id.timetable_radio_group_season);
		mButtonOk = findViewById(R.id.btn_ok);

		mButtonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener, OK just closes the dialog and nothing is read from the inputs.
				if (mListener == null) {
					dismiss();
				} else {
					String campusName = mInputCampusName.getText().toString().trim();
					// Each season radio button's tag must be an integer string for Integer.valueOf
					// to parse. A tag of 1 gives the summer label, 2 gives the winter label, and
					// any other number leaves the season empty.
					int selectedSeason = Integer.valueOf(mRadioGroupSeason.findViewById(
							mRadioGroupSeason.getCheckedRadioButtonId()).getTag().toString());
					String season = "";
					if (selectedSeason == 1) {
						season = "夏时令";
					} else if (selectedSeason == 2) {
						season = "冬时令";
					}

					mListener.onCampusNameSeasonEditDone(campusName, season);
					dismiss();
				}
			}
		});

		// This runs after setContentView, so the dialog fills the screen width and its height
		// wraps its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

}
