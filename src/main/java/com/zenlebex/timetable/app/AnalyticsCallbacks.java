/*
 * Hooks for reporting fragment and activity resume and pause events; TimeTableApp holds one
 * settable instance.
 */
package com.zenlebex.timetable.app;

import android.app.Activity;
import android.support.v4.app.Fragment;

public interface AnalyticsCallbacks {
    void onFragmentResumed(Fragment fragment);

    void onFragmentPaused(Fragment fragment);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
