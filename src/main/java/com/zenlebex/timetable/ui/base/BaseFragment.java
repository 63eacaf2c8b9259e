/*
 * Base fragment that picks up the shared login from the application context when attached. It
 * reports resume and pause to the app-wide analytics callbacks when one is registered, and by
 * default makes its root view consume clicks.
 */
package com.zenlebex.timetable.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zenlebex.timetable.app.AnalyticsCallbacks;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.model.LoginBase;
import com.zenlebex.youjia.model.Login;

/**
 * Enhanced fragment.
 */

public class BaseFragment extends Fragment {
    public Context mContext;

    /**
     * Null until onAttach runs, so use it only once the fragment is attached.
     */
    public LoginBase mLogin;

    /**
     * Return false in a subclass to leave the root view without a click listener, so touches pass
     * through to the views beneath.
     */
    public boolean isRootViewConsumeEvent() {
        return true;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The application context outlives the activity, so keeping it here does not hold on to
        // the activity.
        mContext = activity.getApplicationContext();
        mLogin = Login.getLogin(mContext);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callbacks may be absent, in which case nothing is reported.
        AnalyticsCallbacks callbacks = TimeTableApp.getAnalyticsCallbacks();
        if (callbacks != null) {
            callbacks.onFragmentPaused(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsCallbacks callbacks = TimeTableApp.getAnalyticsCallbacks();
        if (callbacks != null) {
            callbacks.onFragmentResumed(this);
        }
    }

    @Override
    public void onViewCreated(final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isRootViewConsumeEvent()) {
            // Swallow clicks so they don't reach views underneath the fragment.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                }
            });
        }

    }
}
