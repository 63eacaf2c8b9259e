/*
 * Click listener that calls the fragment's onCancel; the debouncing base class drops clicks that
 * arrive in quick succession.
 */
package com.zenlebex.timetable.view;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ShareCancelClickListener
		extends DebouncingOnClickListener
{
	final ExamShareOptionDialogFragment target;

	ShareCancelClickListener(ExamShareOptionDialogFragment fragment)
	{
		super();
		this.target = fragment;
	}
	
	@Override
	public void doClick(View view)
	{
		this.target.onCancel();
	}
}
