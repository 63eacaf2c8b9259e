package com.zenlebex.timetable.ui.score;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click handler for emotion 5. The debouncing base class drops rapid repeat clicks.
 */
final class ScoreShareActivity$ChooseEmotionFragment$$ViewInjector$6 extends DebouncingOnClickListener
{

    final ScoreShareActivity.ChooseEmotionFragment target;

    ScoreShareActivity$ChooseEmotionFragment$$ViewInjector$6(ScoreShareActivity.ChooseEmotionFragment fragment)
    {
        super();
        target = fragment;
    }

    @Override
    public void doClick(View view)
    {
        target.onSelectEmotion5();
    }
}
