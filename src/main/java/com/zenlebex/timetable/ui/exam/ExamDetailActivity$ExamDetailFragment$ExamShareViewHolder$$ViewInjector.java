/*
 * Fills the share view holder's four text views from the layout passed as source, with one
 * required lookup per id, and reset nulls the same four fields. ExamShareViewHolder runs this in
 * its constructor, so bind can use the fields straight after construction. A layout missing any of
 * the four ids makes the finder fail.
 */
package com.zenlebex.timetable.ui.exam;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;

public class ExamDetailActivity$ExamDetailFragment$ExamShareViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ExamDetailActivity.ExamDetailFragment.ExamShareViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.exam_share_title, "field 'mExamShareTitle'");
    target.mExamShareTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.exam_share_time, "field 'mExamShareTime'");
    target.mExamShareTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.exam_share_location, "field 'mExamShareLocation'");
    target.mExamShareLocation = (TextView) view;
    view = finder.findRequiredView(source, R.id.exam_share_days, "field 'mExamShareDays'");
    target.mExamShareDays = (TextView) view;
  }

  public static void reset(ExamDetailActivity.ExamDetailFragment.ExamShareViewHolder target) {
    target.mExamShareTitle = null;
    target.mExamShareTime = null;
    target.mExamShareLocation = null;
    target.mExamShareDays = null;
  }
}
