/*
 * A three-state button for the week flag whose states 0, 1 and 2 are labelled all weeks, odd weeks
 * and even weeks, matching ClassDay.weekFlag.
 */
package com.zenlebex.timetable.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zenlebex.timetable.util.ArrayUtils;

public class WeekFlagButton extends TreeStateButton {

	public WeekFlagButton(Context context) {
		this(context, null);
	}
	
	public WeekFlagButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public WeekFlagButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Forces all weeks after construction, overriding any buttonState given in XML.
		setState(0);
	}
	
	@Override
	protected String[] entries() {
		// The base constructor calls this through init, before this constructor's body runs.
		return ArrayUtils.toStringArray(new String[]{"全周", "单周", "双周"});
	}
	
	/**
	 * Maps the state to the flag one to one; any other state reads as 0.
	 */
	public int getValue() {
		int value;
		switch (getState()) {
			case 1:
				value = 1;
				break;
			case 2:
				value = 2;
				break;
			default:
				value = 0;
				break;
		}
		return value;
	}
	
	public void setValue(int weekFlag) {
		setState(weekFlag);
	}
}
