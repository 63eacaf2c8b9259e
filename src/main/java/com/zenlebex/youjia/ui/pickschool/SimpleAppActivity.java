/*
 * Base for activities whose layout comes from layoutResId: onCreate installs it, makes the toolbar
 * the support action bar, and under the iOS theme shows the title in the toolbar's own title view
 * with an up arrow instead of the default title.
 */
package com.zenlebex.youjia.ui.pickschool;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zenlebex.timetable.app.AppTheme;
import com.zenlebex.youjia.R;

public abstract class SimpleAppActivity extends BasePickSchoolActivity {
  protected Toolbar mToolbar;

  protected abstract int layoutResId();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Calls super to bypass this class's setContentView, which always throws.
    super.setContentView(layoutResId());

    mToolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    // The layout must contain a toolbar holding this title view.
    final TextView titleView = (TextView)mToolbar.findViewById(R.id.app_toolbar_title);
    titleView.setVisibility(AppTheme.isIOSTheme() ? View.VISIBLE : View.GONE);

    if (AppTheme.isIOSTheme()) {
      titleView.setText(getTitle());

      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
      mToolbar.setTitle(null);
    }
  }

  @Override
  public void setContentView(int layoutResID) {
    throw new UnsupportedOperationException("只能通过重新 layoutResId() 方法来设置布局");
  }
}
