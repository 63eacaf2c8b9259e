package com.zenlebex.timetable.ui.score;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ScoreShareActivity$ScoreShareFragment$$ViewInjector$1 extends DebouncingOnClickListener
{

    final ScoreShareActivity.ScoreShareFragment target;

    ScoreShareActivity$ScoreShareFragment$$ViewInjector$1(ScoreShareActivity.ScoreShareFragment fragment)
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
