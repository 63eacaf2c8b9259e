/*
 * Routes a tap on the fragment's delete button to its delete method, after the butterknife base
 * class has filtered out rapid repeat taps.
 */
package com.zenlebex.timetable.ui.exam;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ExamDeleteClickListener extends DebouncingOnClickListener {
    final ExamDetailActivity.ExamDetailFragment target;

    ExamDeleteClickListener(ExamDetailActivity.ExamDetailFragment target) {
      this.target = target;
    }

    @Override
    public void doClick(View view) {
      target.delete(view);
    }
  }
