/*
 * Click listener for the share-without-location button that forwards to shareWithoutLocation, so
 * the fragment dismisses and reports type 2; the base class debounces clicks.
 */
package com.zenlebex.timetable.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ShareWithoutLocationClickListener
		extends DebouncingOnClickListener
{
	final ExamShareOptionDialogFragment target;

	ShareWithoutLocationClickListener(ExamShareOptionDialogFragment fragment)
	{
		super();
		this.target = fragment;
	}
	
	@Override
	public void doClick(View view)
	{
		this.target.shareWithoutLocation();
	}
}
