/*
 * A button that cycles through three states on each click and shows the text entry for the current
 * state. init reads the starting state from XML, fills the entries from entries(), which
 * subclasses may override, shows the current text and installs its own click listener. getState
 * and setState expose the state as 0, 1 or 2.
 */
package com.zenlebex.timetable.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.zenlebex.youjia.R;

public class TreeStateButton extends Button {

	/**
	 * 当前的值.
	 */
	private int mState = 0;
	/**
	 * 三个状态对应的字符串.
	 */
	private String[] mStateEntries = {
			"0",
			"1",
			"2"
	};
	
	public TreeStateButton(Context context) {
		this(context, null);
	}
	
	public TreeStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public TreeStateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	/**
	 * 更改状态.
	 */
	final void changeState() {
		// 2-----> 0 
		mState = (mState + 1) % mStateEntries.length;
		// The modulo above wraps state 2 back to 0, as (2 + 1) % 3 = 0; the text is then
		// refreshed.
		invalidateState();
	}
	
	final OnClickListener mListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			changeState();
		}
	};
	
	private void init(AttributeSet attrs) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TreeStateButton, 0, 0);
		// A state from XML is not range-checked here; if it falls outside the entries,
		// invalidateState leaves the text untouched.
		mState = a.getInt(R.styleable.TreeStateButton_buttonState, 0);
		a.recycle();
		
		// entries() is called from the constructor, so any override runs before its subclass's own
		// constructor body.
		setStateEntries(entries());
		invalidateState();
		
		// Because the click listener is registered here, a later call to setOnClickListener from
		// outside replaces it and stops the cycling.
		setOnClickListener(mListener);
	}
	
	private void invalidateState() {
		if (mState >= 0 && mState < mStateEntries.length) {
			setText(mStateEntries[mState]);
		}
	}

	protected String[] entries() {
		return mStateEntries;
	}
	
	public int getState() {
		return mState;
	}
	
	public void setState(int state) {
		// Only 0 to 2 are accepted, matching the three entries; other values are ignored.
		if (state >= 0 && state <= 2) {
			mState = state;
			invalidateState();
		}
	}

	public void setStateEntries(String[] entries) {
		if (entries == null || entries.length == 0) {
			return;
		}
		// Copies into the existing three-element array, so extra entries are dropped and missing
		// ones keep their old text; a two-item array changes only the first two labels.
		int end = Math.min(mStateEntries.length, entries.length);
		for (int i = 0; i < end; ++i ) {
			mStateEntries[i] = entries[i];
		}
		invalidateState();
	}
}
