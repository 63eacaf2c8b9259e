/*
 * Wires an exam detail fragment to its inflated view. inject finds five text views by id and
 * stores them in the fragment's fields. It then attaches listeners to the delete and share buttons
 * that call back into the fragment. Every lookup is required, so a layout lacking any of these ids
 * makes the finder fail, with the quoted field or method name in its message. reset nulls only the
 * five text fields, and the button listeners stay attached to their views.
 */
package com.zenlebex.timetable.ui.exam;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;

public class ExamDetailActivity$ExamDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ExamDetailActivity.ExamDetailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.exam_name, "field 'mExamName'");
    target.mExamName = (TextView) view;
    view = finder.findRequiredView(source, R.id.exam_time, "field 'mExamTime'");
    target.mExamTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.exam_location, "field 'mExamLocation'");
    target.mExamLocation = (TextView) view;
    view = finder.findRequiredView(source, R.id.exam_days, "field 'mExamDays'");
    target.mExamDays = (TextView) view;
    view = finder.findRequiredView(source, R.id.exam_remark, "field 'mExamRemark'");
    target.mExamRemark = (TextView) view;
    view = finder.findRequiredView(source, R.id.delete_button, "method 'delete'");
    view.setOnClickListener(new ExamDeleteClickListener(target));
    view = finder.findRequiredView(source, R.id.share_button, "method 'share'");
    view.setOnClickListener(new ExamShareClickListener(target));
  }

  public static void reset(ExamDetailActivity.ExamDetailFragment target) {
    target.mExamName = null;
    target.mExamTime = null;
    target.mExamLocation = null;
    target.mExamDays = null;
    target.mExamRemark = null;
  }
}
