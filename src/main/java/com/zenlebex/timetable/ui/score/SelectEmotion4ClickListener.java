/*
 * Debounced click listener for emotion button 4. doClick calls
 * ChooseEmotionFragment.onSelectEmotion4, which checks only the fourth checkbox and stores its
 * drawable.
 */
package com.zenlebex.timetable.ui.score;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SelectEmotion4ClickListener extends DebouncingOnClickListener
{

    final ScoreShareActivity.ChooseEmotionFragment target;

    SelectEmotion4ClickListener(ScoreShareActivity.ChooseEmotionFragment fragment)
    {
        super();
        target = fragment;
    }

    @Override
    public void doClick(View view)
    {
        target.onSelectEmotion4();
    }
}
