/*
 * Assigns the four views of an exam list row, found by id in source, to the holder's fields, and
 * reset clears them again. The holder calls inject once, when it is created for a new row.
 */
package com.zenlebex.timetable.ui.exam;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlebex.timetable.widget.ExamDaysCountDownView;
import com.zenlebex.youjia.R;

public class ExamListAdapter$ExamViewHolder$$ViewInjector {
  /**
   * Each lookup fails, naming the field, if the row layout lacks that id.
   */
  public static void inject(final ButterKnife.Finder finder, final ExamListAdapter.ExamViewHolder target, Object source) {
    target.mDaysView = (ExamDaysCountDownView) finder.findRequiredView(source, R.id.exam_days, "field 'mDaysView'");
    target.mNameView = (TextView) finder.findRequiredView(source, R.id.exam_name, "field 'mNameView'");
    target.mTimeView = (TextView) finder.findRequiredView(source, R.id.exam_time, "field 'mTimeView'");
    target.mLocationView = (TextView) finder.findRequiredView(source, R.id.exam_location, "field 'mLocationView'");
  }

  public static void reset(ExamListAdapter.ExamViewHolder target) {
    target.mDaysView = null;
    target.mNameView = null;
    target.mTimeView = null;
    target.mLocationView = null;
  }
}
