/*
 * Routes a tap on the fragment's share button to its share method, after the butterknife base
 * class has filtered out rapid repeat taps.
 */
package com.zenlebex.timetable.ui.exam;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ExamShareClickListener extends DebouncingOnClickListener {
    final ExamDetailActivity.ExamDetailFragment target;

    ExamShareClickListener(ExamDetailActivity.ExamDetailFragment target) {
      this.target = target;
    }

    @Override
    public void doClick(View view) {
      target.share(view);
    }
  }
