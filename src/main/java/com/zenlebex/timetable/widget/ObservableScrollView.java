/*
 * Extends ScrollView with a callback on every change of scroll position and an option to weaken
 * flings. onScrollChanged forwards each change to the registered ScrollViewListener, if there is
 * one. fling divides the starting velocity by the slow factor before passing it on.
 */
package com.zenlebex.timetable.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

/**
 * 可以设置监听的: ScrollView
 */
public class ObservableScrollView extends ScrollView {
	
	private ScrollViewListener scrollViewListener = null;
	private int mSlowFactor = 1;
	
	public ObservableScrollView(Context context) {
		super(context);
	}
	
	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void fling(int velocityY) {
		Log.i("View", "velocityY:" + velocityY);
		// This is integer division: with factor 3, a velocity of 3000 becomes 1000, and the
		// default factor 1 leaves it unchanged.
		super.fling(velocityY / mSlowFactor);
	}
	
	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
	
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}
	
	public void setSlowFactor(int factor) {
		// Values outside 1 to 9 are ignored, which also keeps the divisor in fling from ever being
		// zero.
		if (factor >= 1 && factor < 10) {
			this.mSlowFactor = factor;
		}
	}
}
