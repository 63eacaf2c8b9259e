/*
 * Base activity that takes its content view only from the subclass's layoutResId() and installs
 * that layout's toolbar as the support action bar. Under the iOS theme it shows the activity title
 * in a TextView inside the toolbar in place of the action bar title, and enables the up button.
 */
package com.zenlebex.timetable.ui.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zenlebex.timetable.app.AppTheme;
import com.zenlebex.youjia.R;

abstract public class AppActivity extends BaseActivity {

    /**
     * ActionBar Toolbar
     */
    protected Toolbar mToolbar;

    /**
     * Activity 基础布局
     */
    abstract protected int layoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This calls super directly because this class's own setContentView override always
        // throws.
        super.setContentView(layoutResId());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar = toolbar;
        setSupportActionBar(toolbar);
        TextView titleText = (TextView) toolbar.findViewById(R.id.app_toolbar_title);
        // The custom title view is shown only for the iOS theme; otherwise the toolbar keeps its
        // default title.
        titleText.setVisibility(AppTheme.isIOSTheme() ? View.VISIBLE : View.GONE);
        if (AppTheme.isIOSTheme()) {
            titleText.setText(getTitle());
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            toolbar.setTitle(null);
        }
    }

    /**
     * 只能通过重新 {@link #layoutResId()} 方法来设置布局
     */
    @Override
    public void setContentView(int layoutResID) {
        throw new UnsupportedOperationException("只能通过重新 layoutResId() 方法来设置布局");
    }

}
