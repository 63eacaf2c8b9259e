/*
 * Binds the activity's pager. inject looks up R.id.view_pager through the finder and stores it in
 * mViewPager, failing if the view is absent, and reset clears the field again.
 */
package com.zenlebex.timetable.ui.exam;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;

public class ExamDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ExamDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
  }

  public static void reset(ExamDetailActivity target) {
    target.mViewPager = null;
  }
}
