/*
 * Debounced click listener for emotion button 3. doClick calls
 * ChooseEmotionFragment.onSelectEmotion3, which checks only the third checkbox and stores its
 * drawable.
 */
package com.zenlebex.timetable.ui.score;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SelectEmotion3ClickListener extends DebouncingOnClickListener
{

    final ScoreShareActivity.ChooseEmotionFragment target;

    SelectEmotion3ClickListener(ScoreShareActivity.ChooseEmotionFragment fragment)
    {
        super();
        target = fragment;
    }

    @Override
    public void doClick(View view)
    {
        target.onSelectEmotion3();
    }
}
