/*
 * Binds the three buttons of the share-options layout to click listeners that forward to the
 * fragment's share and cancel methods. ButterKnife.inject calls inject, and reset has nothing to
 * undo because no fields are assigned.
 */
package com.zenlebex.timetable.view;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;

public class ExamShareOptionDialogFragment$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, ExamShareOptionDialogFragment target, Object source)
	{
		finder.findRequiredView(source, R.id.exam_share_btn_include_location, "method 'shareWithLocation'")
				.setOnClickListener(new ShareWithLocationClickListener(target));
		finder.findRequiredView(source, R.id.exam_share_btn_exclude_location, "method 'shareWithoutLocation'")
				.setOnClickListener(new ShareWithoutLocationClickListener(target));
		finder.findRequiredView(source, R.id.exam_share_btn_cancel, "method 'onCancel'")
				.setOnClickListener(new ShareCancelClickListener(target));
	}
	
	public static void reset(ExamShareOptionDialogFragment target) {}
}
