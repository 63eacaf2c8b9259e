/*
 * Click listener for the share-with-location button that calls shareWithLocation on the fragment;
 * the debouncing base class drops repeated rapid clicks.
 */
package com.zenlebex.timetable.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ShareWithLocationClickListener
		extends DebouncingOnClickListener
{
	final ExamShareOptionDialogFragment target;

	ShareWithLocationClickListener(ExamShareOptionDialogFragment fragment)
	{
		super();
		this.target = fragment;
	}
	
	@Override
	public void doClick(View view)
	{
		this.target.shareWithLocation();
	}
}
