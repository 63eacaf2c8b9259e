/*
 * Debounced click listener for the list step's next button. doClick calls
 * ScoreShareFragment.onNextStep, which adds the emotion chooser as step 2.
 */
package com.zenlebex.timetable.ui.score;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ScoreStepNextClickListener extends DebouncingOnClickListener
{

    final ScoreShareActivity.ScoreShareFragment target;

    ScoreStepNextClickListener(ScoreShareActivity.ScoreShareFragment fragment)
    {
        super();
        target = fragment;
    }

    @Override
    public void doClick(View view)
    {
        target.onNextStep();
    }
}
