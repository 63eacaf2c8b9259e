/*
 * Debounced click listener for emotion button 1. doClick calls
 * ChooseEmotionFragment.onSelectEmotion1, which checks only the first checkbox and stores its
 * drawable.
 */
package com.zenlebex.timetable.ui.score;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SelectEmotion1ClickListener extends DebouncingOnClickListener
{

    final ScoreShareActivity.ChooseEmotionFragment target;

    SelectEmotion1ClickListener(ScoreShareActivity.ChooseEmotionFragment fragment)
    {
        super();
        target = fragment;
    }

    @Override
    public void doClick(View view)
    {
        target.onSelectEmotion1();
    }
}
