/*
 * Shows one ClassDay as three text labels: the week range, the weekday name and the odd/even-week
 * flag. The constructors inflate the lesson_class_day_button layout into this view and look up the
 * three labels. After that, setValue can be called at any time to refresh the labels.
 */
package com.zenlebex.timetable.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlebex.youjia.R;

/**
 * 上课日按钮
 */
public class ClassDayButton extends LinearLayout {
	/**
	 * 周范围
	 */
	private TextView mWeekRangeView;
	/**
	 * 周几
	 */
	private TextView mWeekdayView;
	/**
	 * 描述单双周
	 */
	private TextView mWeekFlagView;
	
	public ClassDayButton(Context context) {
		this(context, null);
	}
	
	public ClassDayButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ClassDayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		// Attaching with true makes the layout's children direct children of this LinearLayout,
		// which is why the findViewById calls below can find the labels.
		LayoutInflater.from(getContext()).inflate(R.layout.lesson_class_day_button, this, true);
		mWeekRangeView = (TextView) findViewById(R.id.week_range);
		mWeekdayView = (TextView) findViewById(R.id.weekday);
		mWeekFlagView = (TextView) findViewById(R.id.week_flag);
	}
	
	public void setValue(ClassDay classDay) {
		Resources res = getResources();
		// A null ClassDay leaves all three labels as they were.
		if (classDay != null) {
			String[] weekdayLabels = res.getStringArray(R.array.weekday_labels);
			// weekday indexes the weekday_labels array directly, so it must lie within that
			// array's bounds.
			mWeekdayView.setText(weekdayLabels[classDay.weekday]);
			
			// For example, weekFrom 1 and weekTo 16 shows "1-16周".
			mWeekRangeView.setText(classDay.weekFrom + "-" + classDay.weekTo + "周");
			
			switch (classDay.weekFlag) {
			case 0:
				mWeekFlagView.setText("全周");
				break;
			case 1:
				mWeekFlagView.setText("单周");
				break;
			case 2:
				mWeekFlagView.setText("双周");
				break;
			// Any flag outside 0 to 2 is shown as all weeks, the same as 0.
			default:
				mWeekFlagView.setText("全周");
				break;
			}
		}
	}
}
