package com.zenlebex.timetable.ui.exam;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Delete button listener; the debouncing base ignores rapid repeat clicks, so one tap starts one
 * delete.
 */
final class ExamDetailActivity$ExamDetailFragment$$ViewInjector$1 extends DebouncingOnClickListener {
    final ExamDetailActivity.ExamDetailFragment target;

    ExamDetailActivity$ExamDetailFragment$$ViewInjector$1(ExamDetailActivity.ExamDetailFragment target) {
      this.target = target;
    }

    @Override
    public void doClick(View view) {
      target.delete(view);
    }
  }
