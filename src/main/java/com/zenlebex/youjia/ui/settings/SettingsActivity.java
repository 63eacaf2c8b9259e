/*
 * Hosts a SettingsFragment in the container view of its layout.
 */
package com.zenlebex.youjia.ui.settings;

import android.os.Bundle;

import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.youjia.R;

public class SettingsActivity extends AppActivity {

  @Override
  protected int layoutResId() {
    return R.layout.activity_setting;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Adds the fragment only on first creation; after recreation the fragment manager restores it,
    // and adding again would stack a duplicate.
    if (savedInstanceState == null) {
      SettingsFragment settingsFragment = new SettingsFragment();
      getSupportFragmentManager().beginTransaction().add(R.id.container, settingsFragment).commit();
    }
  }
}
