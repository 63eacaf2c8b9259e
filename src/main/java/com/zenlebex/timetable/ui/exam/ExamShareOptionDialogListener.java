/*
 * Listener given to ExamShareOptionDialog when IS_YUNS is false. It forwards the chosen option to
 * goToExamShare, where 1 puts the exam location in the picture.
 */
package com.zenlebex.timetable.ui.exam;

import com.zenlebex.timetable.view.ExamShareOptionDialogFragment;

class ExamShareOptionDialogListener implements ExamShareOptionDialogFragment.OnShareListener {
    final ExamDetailActivity.ExamDetailFragment fragment;

    ExamShareOptionDialogListener(ExamDetailActivity.ExamDetailFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onShare(int pos) {
      fragment.goToExamShare(pos);
    }
  }
