package com.zenlebex.timetable.ui.exam;

import android.support.v4.app.FragmentActivity;

import com.zenlebex.timetable.view.ExamShareOptionDialogFragment;

/**
 * Shows ExamShareOptionDialogFragment's share choice over the given activity.
 */
class ExamShareOptionDialog {
    private final FragmentActivity mActivity;
    private final ExamShareOptionDialogFragment mFragment = new ExamShareOptionDialogFragment();

    ExamShareOptionDialog(FragmentActivity activity, ExamShareOptionDialogFragment.OnShareListener listener) {
        mActivity = activity;
        mFragment.setOnShareListener(listener);
    }

    void show() {
        mFragment.show(mActivity.getSupportFragmentManager(), "examShareOptionsDialog");
    }
}
