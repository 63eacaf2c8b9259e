/*
 * Hosts the score list screen. It sets the layout and, only on a fresh start, adds a
 * ScoreListFragment into the container view.
 */
package com.zenlebex.timetable.ui.score;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.youjia.R;

/**
 * ScoreActivity
 *
 * 显示成绩列表
 */
public class ScoreActivity extends AppActivity {
    @Override
    protected int layoutResId() {
        return R.layout.score_v3;
    }

    @Override
    protected void debugInit() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation, the fragment manager restores the fragment it already holds, so adding
        // one here again would stack a second list on top.
        if (savedInstanceState == null) {
            //only if not saved
            ScoreListFragment listFragment = new ScoreListFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.container, listFragment);
            ft.commit();
        }
    }

}
