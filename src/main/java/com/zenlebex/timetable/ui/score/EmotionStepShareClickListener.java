/*
 * Debounced click listener for the emotion step's share button. ButterKnife's base class
 * suppresses rapid repeat clicks, and doClick calls ChooseEmotionFragment.onShareButton.
 */
package com.zenlebex.timetable.ui.score;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class EmotionStepShareClickListener extends DebouncingOnClickListener
{

    final ScoreShareActivity.ChooseEmotionFragment target;

    EmotionStepShareClickListener(ScoreShareActivity.ChooseEmotionFragment fragment)
    {
        super();
        target = fragment;
    }

    @Override
    public void doClick(View view)
    {
        target.onShareButton();
    }
}
