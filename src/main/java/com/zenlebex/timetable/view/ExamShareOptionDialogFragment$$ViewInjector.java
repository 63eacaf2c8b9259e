package com.zenlebex.timetable.view;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;

public class ExamShareOptionDialogFragment$$ViewInjector
{
	/**
	 * Each button id must exist in the inflated layout; findRequiredView fails naming the bound
	 * method when one is missing.
	 */
	public static void inject(ButterKnife.Finder finder, ExamShareOptionDialogFragment target, Object source)
	{
		finder.findRequiredView(source, R.id.exam_share_btn_include_location, "method 'shareWithLocation'")
				.setOnClickListener(new ExamShareOptionDialogFragment$$ViewInjector$1(target));
		finder.findRequiredView(source, R.id.exam_share_btn_exclude_location, "method 'shareWithoutLocation'")
				.setOnClickListener(new ExamShareOptionDialogFragment$$ViewInjector$2(target));
		finder.findRequiredView(source, R.id.exam_share_btn_cancel, "method 'onCancel'")
				.setOnClickListener(new ExamShareOptionDialogFragment$$ViewInjector$3(target));
	}
	
	/**
	 * Has nothing to clear because only click listeners are bound, no fields.
	 */
	public static void reset(ExamShareOptionDialogFragment target) {}
}
