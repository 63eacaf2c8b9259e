/*
 * Handles the OK button of the delete confirmation dialog by having the fragment remove its exam
 * from the database; the button index argument is ignored.
 */
package com.zenlebex.timetable.ui.exam;

import android.content.DialogInterface;

class ExamDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ExamDetailActivity.ExamDetailFragment fragment;

    ExamDeleteConfirmListener(ExamDetailActivity.ExamDetailFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
      this.fragment.deleteCurrentItem();
    }
  }
