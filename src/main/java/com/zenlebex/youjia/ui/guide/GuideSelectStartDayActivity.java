/*
 * Opens on the stored start day and, on OK, saves the date in mDatePicker through Dates.formatDate
 * as the user's start day. OK and Cancel both close the screen, and Cancel leaves the stored day
 * untouched.
 */
package com.zenlebex.youjia.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.zenlebex.timetable.model.Dates;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.ui.base.BaseActivity;

import java.util.Calendar;

/**
 * First-run prompt: the user picks the first day of the term, kept as the user's start day.
 */
public class GuideSelectStartDayActivity extends BaseActivity {
	private DatePicker mDatePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_select_start_day);
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		mDatePicker = (DatePicker) findViewById(R.id.guide_start_day_picker);
		Calendar c = Calendar.getInstance();
		c.setTime(mLogin.getStartDay());
		// Calendar.MONTH counts from 0, as DatePicker does, so the fields pass straight across;
		// March, for example, is 2 on both sides.
		mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_ok) {
			Calendar c = Calendar.getInstance();
			// set(year, month, day) leaves the time fields at the current time of day.
			c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
			mLogin.setUserSelectedStartDay(Dates.formatDate(c.getTime()));
		}
		finish();
	}
}
