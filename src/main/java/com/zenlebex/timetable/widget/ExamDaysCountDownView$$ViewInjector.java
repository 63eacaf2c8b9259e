/*
 * Binds the two labels of ExamDaysCountDownView and clears them again. inject looks up the
 * remain_days and unit views in the given source and stores them in the target's package-private
 * fields, and reset sets both fields back to null.
 */
package com.zenlebex.timetable.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;

public class ExamDaysCountDownView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ExamDaysCountDownView target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field if the id is absent, so the layout
    // must contain both ids.
    view = finder.findRequiredView(source, R.id.remain_days, "field 'mRemainDaysView'");
    target.mRemainDaysView = (TextView) view;
    view = finder.findRequiredView(source, R.id.unit, "field 'mUnitView'");
    target.mUnitView = (TextView) view;
  }

  public static void reset(ExamDaysCountDownView target) {
    target.mRemainDaysView = null;
    target.mUnitView = null;
  }
}
