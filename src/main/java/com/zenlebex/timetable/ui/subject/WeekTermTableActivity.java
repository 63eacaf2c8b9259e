/*
 * Hosts a WeekTableFragment for the week passed in the "week_of_term" extra; a missing extra gives
 * 0, which shows the whole term. Both the home button and goBack go through onBackPressed.
 */
package com.zenlebex.timetable.ui.subject;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.youjia.R;

/**
 * Display Subjects for the week in "week_of_term", or for the whole term without it
 */
public class WeekTermTableActivity extends AppActivity {
    @Override
    public void finish() {
        super.finish();
    }

    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    protected int layoutResId() {
        return R.layout.week_term_table_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            WeekTableFragment table = WeekTableFragment.newInstance(getIntent().getIntExtra("week_of_term", 0));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, table).commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's home button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
