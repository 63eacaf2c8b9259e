/*
 * Base for the app's activities. On creation it loads the shared login from the application
 * context and, unless a subclass declares itself public, sends a session with no user to the
 * configured login activity in a fresh task and finishes. Otherwise it caches the login's school
 * and shows the up arrow. Resume and pause are passed to the app-wide analytics callbacks when one
 * is registered. An OK result for request code 100 that carries academic auth info triggers a
 * login refresh.
 */
package com.zenlebex.timetable.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zenlebex.timetable.app.AnalyticsCallbacks;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.model.AcademicAuthInfo;
import com.zenlebex.timetable.model.BaseSchool;
import com.zenlebex.timetable.model.LoginBase;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.youjia.model.Login;

import java.io.Serializable;

/**
 * Enhanced activity with login support.
 */

public abstract class BaseActivity extends ActionBarActivity {
    public Context mContext;

    /**
     * Set only when the login check passes, so it stays null in an activity that was redirected to
     * the login screen.
     */
    protected BaseSchool mSchool;

    public Login mLogin;

    /**
     * Hook for test data in debug builds; nothing calls it.
     */
    protected void debugInit() {
    }

    protected void enableHomeAsUp() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Subclasses return true to be reachable without a logged-in user; the default requires one.
     */
    protected boolean isPublic() {
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only an OK result for request 100 that has data is handled here; every other
        // combination, including a cancelled request 100, goes to the superclass.
        if (requestCode == 100
            && resultCode == Activity.RESULT_OK
            && data != null) {
            Object object = data.getSerializableExtra("academic_auth_info");
            if (object instanceof AcademicAuthInfo) {
                AcademicAuthInfo authInfo = (AcademicAuthInfo) object;
                mLogin.doRefresh(this, authInfo);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getApplicationContext();
        mLogin = Login.getLogin(this.mContext);
        if (!isPublic() && mLogin.noUser()) {
            // New-task plus clear-task makes the login screen the only activity in the stack, so
            // back cannot return here.
            Intent intent = new Intent(mContext,
                                       TimeTableApp.appConfig().loginActivity());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            mSchool = mLogin.getSchool();
            enableHomeAsUp();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsCallbacks analyticsCallbacks = TimeTableApp.getAnalyticsCallbacks();
        if (analyticsCallbacks != null) {
            analyticsCallbacks.onActivityPaused(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsCallbacks analyticsCallbacks = TimeTableApp.getAnalyticsCallbacks();
        if (analyticsCallbacks != null) {
            analyticsCallbacks.onActivityResumed(this);
        }
    }

    /**
     * Passes this activity to the shared login as the context for the refresh of the given
     * targets.
     */
    public void refresh(Targets targets) {
        mLogin.refresh(this, targets);
    }

}
