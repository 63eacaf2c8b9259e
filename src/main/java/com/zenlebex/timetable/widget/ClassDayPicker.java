/*
 * Holds three NumberPickers for start week, end week and weekday, and converts between their
 * values and a ClassDay. setValue pushes a ClassDay's fields into the pickers and drops any value
 * outside a picker's range. getValue reads the pickers back into a fresh ClassDay. The pickers
 * must be assigned before either method is called, since both use them directly.
 */
package com.zenlebex.timetable.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * NumberPicker exists only from Honeycomb on, which is the API level this annotation marks the
 * class for.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
public class ClassDayPicker extends LinearLayout {

	public interface OnClassDayChangeListener {
		void onClassDayChange(ClassDay classDay);
	}
	
	private OnClassDayChangeListener mListener;
	private NumberPicker mWeekFromPicker;
	private NumberPicker mWeekToPicker;
	private NumberPicker mWeekdayPicker;
	
	protected ClassDayPicker() {
		super(null);
	}
	
	/**
	 * An out-of-range week is ignored, so the picker keeps its previous value; the other two
	 * setters follow the same rule.
	 */
	private void setWeekFrom(int weekFrom) {
		if (weekFrom >= mWeekFromPicker.getMinValue() && weekFrom <= mWeekFromPicker.getMaxValue()) {
			mWeekFromPicker.setValue(weekFrom);
		}
	}
	
	private void setWeekTo(int weekTo) {
		if (weekTo >= mWeekToPicker.getMinValue() && weekTo <= mWeekToPicker.getMaxValue()) {
			mWeekToPicker.setValue(weekTo);
		}
	}
	
	private void setWeekday(int weekday) {
		if (weekday >= mWeekdayPicker.getMinValue() && weekday <= mWeekdayPicker.getMaxValue()) {
			mWeekdayPicker.setValue(weekday);
		}
	}
	
	/**
	 * weekFlag is not read from any picker, so the returned ClassDay always carries the field
	 * default 0, meaning all weeks.
	 */
	public ClassDay getValue() {
		ClassDay classDay = new ClassDay();
		classDay.weekFrom = mWeekFromPicker.getValue();
		classDay.weekTo = mWeekToPicker.getValue();
		classDay.weekday = mWeekdayPicker.getValue();
		return classDay;
	}
	
	public void setOnClassDayChangeListener(OnClassDayChangeListener l) {
		mListener = l;
	}
	
	/**
	 * Each field is checked on its own, so one out-of-range value does not stop the other two from
	 * being applied.
	 */
	public void setValue(int weekFrom, int weekTo, int weekday) {
		setWeekFrom(weekFrom);
		setWeekTo(weekTo);
		setWeekday(weekday);
	}
	
	public void setValue(ClassDay classDay) {
		setValue(classDay.weekFrom, classDay.weekTo, classDay.weekday);
	}
}
