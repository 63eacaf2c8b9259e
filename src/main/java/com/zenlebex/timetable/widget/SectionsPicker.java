/*
 * Lets the user pick a span of lesson sections and a weekday with three NumberPickers, and reports
 * the choice as a SectionRange. init inflates lesson_sections_picker, sets the ranges (sections 1
 * to 16, weekdays 0 to 6 shown by name) and registers one shared change listener on all three
 * pickers. Any real value change rebuilds the whole SectionRange through getValue and passes it to
 * the listener set with setOnSectionRangeChangeListener. setValue writes values back in and
 * ignores any that fall outside the ranges.
 */
package com.zenlebex.timetable.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.zenlebex.timetable.model.SectionRange;
import com.zenlebex.youjia.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
public class SectionsPicker extends LinearLayout {

	public interface OnSectionRangeChangeListener {
		void onSectionRangeChange(SectionRange value);
	}
	
	/**
	 * Null until a listener is set; the shared change listener checks for null before calling it.
	 */
	OnSectionRangeChangeListener mListener;
	private NumberPicker mSectionFromPicker;
	NumberPicker mSectionToPicker;
	private NumberPicker mWeekdayPicker;
	/**
	 * Used to read the weekday labels in init; it holds the Context passed to the constructor.
	 */
	private Context mContext;
	
	public SectionsPicker(Context context) {
		super(context);
		mContext = context;
		init(null);
	}
	
	public SectionsPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}
	
	public SectionsPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}
	
	/**
	 * The constructors assign mContext before calling this, which matters because the weekday
	 * labels below are read through it.
	 */
	private void init(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.lesson_sections_picker, this, true);
		mSectionFromPicker = (NumberPicker) findViewById(R.id.number_picker_section_from);
		mSectionToPicker = (NumberPicker) findViewById(R.id.number_picker_section_to);
		
		mSectionFromPicker.setMinValue(1);
		mSectionFromPicker.setMaxValue(16);
		// The shared listener field is initialised at its declaration, after the superclass
		// constructor and before any constructor body runs, so it is already non-null here.
		mSectionFromPicker.setOnValueChangedListener(mOnValueChangeListener );
		((EditText) mSectionFromPicker.getChildAt(0)).setFocusable(false);
		((EditText) mSectionFromPicker.getChildAt(0)).setInputType(InputType.TYPE_NULL);

		mSectionToPicker.setMinValue(1);
		mSectionToPicker.setMaxValue(16);
		// Same setup as the start picker: the first child is cast to EditText and made
		// non-focusable with no input type, so values change only by scrolling, never by typing.
		mSectionToPicker.setOnValueChangedListener(mOnValueChangeListener );
		((EditText) mSectionToPicker.getChildAt(0)).setFocusable(false);
		((EditText) mSectionToPicker.getChildAt(0)).setInputType(InputType.TYPE_NULL);
		
		mWeekdayPicker = (NumberPicker) findViewById(R.id.number_picker_weekday);
		String[] weekdayDisplayValues = mContext.getResources().getStringArray(R.array.weekday_labels);
		// Displayed values replace the numbers shown; weekday_labels needs at least seven entries
		// to cover the 0 to 6 range set next.
		mWeekdayPicker.setDisplayedValues(weekdayDisplayValues);
		mWeekdayPicker.setMinValue(0);
		mWeekdayPicker.setMaxValue(6);
		mWeekdayPicker.setOnValueChangedListener(mOnValueChangeListener );
		((EditText) mWeekdayPicker.getChildAt(0)).setFocusable(false);
		((EditText) mWeekdayPicker.getChildAt(0)).setInputType(InputType.TYPE_NULL);
	}
	
	private void setSectionFrom(int sectionFrom) {
		if (sectionFrom >= mSectionFromPicker.getMinValue() && sectionFrom <= mSectionFromPicker.getMaxValue()) {
			mSectionFromPicker.setValue(sectionFrom);
		}
	}
	
	private void setSectionTo(int sectionTo) {
		if (sectionTo >= mSectionToPicker.getMinValue() && sectionTo <= mSectionToPicker.getMaxValue()) {
			mSectionToPicker.setValue(sectionTo);
		}
	}
	
	private void setWeekday(int weekday) {
		if (weekday >= mWeekdayPicker.getMinValue() && weekday <= mWeekdayPicker.getMaxValue()) {
			mWeekdayPicker.setValue(weekday);
		}
	}
	
	final OnValueChangeListener mOnValueChangeListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Skips calls where the value did not actually change, so the listener sees only real
			// edits.
			if (oldVal != newVal) {
				if (mListener != null) {
					// Sends the full current range rather than just the picker that moved, so the
					// receiver needs no per-picker logic.
					mListener.onSectionRangeChange(getValue());
				}
			}
		}
	};
	
	final OnValueChangeListener mOnSectionFromValueChangeListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (newVal > oldVal && mSectionToPicker.getValue() < newVal) {
				mSectionToPicker.setValue(newVal);
			}
		}
	};
	
	/**
	 * Reads all three pickers at once and returns the values as set, with no check that from is at
	 * most to.
	 */
	public SectionRange getValue() {
		SectionRange sectionRange = new SectionRange();
		sectionRange.from = mSectionFromPicker.getValue();
		sectionRange.to = mSectionToPicker.getValue();
		sectionRange.weekday = mWeekdayPicker.getValue();
		return sectionRange;
	}
	
	public void setOnSectionRangeChangeListener(OnSectionRangeChangeListener l) {
		mListener = l;
	}
	
	/**
	 * Each value outside its picker's range is dropped on its own; NumberPicker.setValue does not
	 * fire the change listener, so this does not notify mListener.
	 */
	public void setValue(int sectionFrom, int sectionTo, int weekday) {
		setSectionFrom(sectionFrom);
		setSectionTo(sectionTo);
		setWeekday(weekday);
	}
}
