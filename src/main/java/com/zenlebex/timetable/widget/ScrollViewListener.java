/*
 * Callback through which ObservableScrollView reports each new and previous scroll position.
 */
package com.zenlebex.timetable.widget;

public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
