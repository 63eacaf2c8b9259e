/*
 * Displays the days remaining before an exam as a number or a word, plus an optional unit label.
 * The constructor inflates the tt_exam_days_count_down_view layout and lets ButterKnife fill the
 * two label fields. setRemainDays then uses the static helpers to derive the text, colour, text
 * size and unit from one day count. The helpers treat Integer.MAX_VALUE as unknown and negative
 * counts as ended.
 */
package com.zenlebex.timetable.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;

import zenlebex.G;

public class ExamDaysCountDownView extends LinearLayout {
	
	TextView mRemainDaysView;
	TextView mUnitView;

	public ExamDaysCountDownView(Context context) {
		this(context, null);
	}
	
	public ExamDaysCountDownView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ExamDaysCountDownView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.tt_exam_days_count_down_view, this, true);
		// This must follow the inflate call, since the injector looks up the labels among this
		// view's children.
		ButterKnife.inject(this);
		
		setOrientation(HORIZONTAL);
	}
	
	/**
	 * Today and tomorrow get the accent colour, ended or unknown counts get dark gray, counts of
	 * 1000 or more get the dark primary colour, and the rest get the primary colour.
	 */
	private static int colorResIdOfDays(int days) {
		if (days == 0 || days == 1) {
			return R.color.colorAccent;
		} else if (days < 0 || days == Integer.MAX_VALUE) {
			return R.color.gray_dark;
		} else if (preferMonthUnit(days)) {
			return R.color.colorPrimaryDark;
		} else {
			return R.color.colorPrimary;
		}
	}
	
	private static String labelOfDays(int days) {
		if (days == Integer.MAX_VALUE) {
			return "未知";
		} else if (days == 1) {
			return "明天";
		} else if (days == 0) {
			return "今天";
		} else if (days < 0) {
			return "结束";
		} else {
			// Counts of 1000 days or more are shown in months, rounded up by one: 1000 days gives
			// 1000 / 30 = 33, plus 1, which is 34.
			return String.valueOf(preferMonthUnit(days) ? (days / 30) + 1 : days);
		}
	}
	
	/**
	 * Only counts above one day get a unit; today, tomorrow, ended and unknown are words that
	 * stand alone.
	 */
	private static boolean needUnit(int days) {
		return days > 1 && days < Integer.MAX_VALUE;
	}
	
	private static boolean preferMonthUnit(int days) {
		return days >= 1000;
	}
	
	private static String unitOfDays(int days) {
		if (needUnit(days)) {
			return preferMonthUnit(days) ? "月" : "天";
		} else {
			return "";
		}
	}
	
	public void setRemainDays(int days) {
		boolean needUnit = needUnit(days);
		mRemainDaysView.setText(labelOfDays(days));
		mRemainDaysView.setTextColor(getResources().getColor(colorResIdOfDays(days)));
		
		int primarySize = G.sp2px(12);
		// Counts above 99 get the smaller 14sp size so that three or more digits fit; the 12sp
		// size applies only to the word labels.
		int secondarySize = days > 99 ? G.sp2px(14) : G.sp2px(16);
		mRemainDaysView.setTextSize(TypedValue.COMPLEX_UNIT_PX, needUnit ? secondarySize : primarySize);
		
		mUnitView.setTextColor(getResources().getColor(R.color.gray_light));
		// GONE rather than INVISIBLE, so the hidden unit takes no space beside the word.
		mUnitView.setVisibility(needUnit ? VISIBLE : GONE);
		if (needUnit) {
			mUnitView.setText(unitOfDays(days));
		}
	}
}
