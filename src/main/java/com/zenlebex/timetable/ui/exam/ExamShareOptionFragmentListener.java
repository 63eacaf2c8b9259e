/*
 * Listener given to ExamShareOptionDialogFragment when IS_YUNS is true. It passes the chosen
 * position to goToExamShare as the layout style, where 1 means the location is drawn.
 */
package com.zenlebex.timetable.ui.exam;

import com.zenlebex.timetable.view.ExamShareOptionDialogFragment;

class ExamShareOptionFragmentListener implements ExamShareOptionDialogFragment.OnShareListener {
    final ExamDetailActivity.ExamDetailFragment fragment;

    ExamShareOptionFragmentListener(ExamDetailActivity.ExamDetailFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onShare(int pos) {
      fragment.goToExamShare(pos);
    }
  }
