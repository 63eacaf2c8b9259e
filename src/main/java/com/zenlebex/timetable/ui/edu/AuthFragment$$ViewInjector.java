/*
 * Links the fragment's refresh button to attemptRefresh when ButterKnife.inject runs.
 * findRequiredView fails if the layout lacks btn_refresh, and reset has nothing to clear because
 * no fields are bound.
 */
package com.zenlebex.timetable.ui.edu;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlebex.youjia.R;

public class AuthFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zenlebex.timetable.ui.edu.AuthFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_refresh, "method 'attemptRefresh'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.attemptRefresh();
        }
      });
  }

  public static void reset(com.zenlebex.timetable.ui.edu.AuthFragment target) {
  }
}
