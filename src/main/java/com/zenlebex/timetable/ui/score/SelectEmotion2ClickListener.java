/*
 * Debounced click listener for emotion button 2. doClick calls
 * ChooseEmotionFragment.onSelectEmotion2, which checks only the second checkbox and stores its
 * drawable.
 */
package com.zenlebex.timetable.ui.score;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SelectEmotion2ClickListener extends DebouncingOnClickListener
{

    final ScoreShareActivity.ChooseEmotionFragment target;

    SelectEmotion2ClickListener(ScoreShareActivity.ChooseEmotionFragment fragment)
    {
        super();
        target = fragment;
    }

    @Override
    public void doClick(View view)
    {
        target.onSelectEmotion2();
    }
}
