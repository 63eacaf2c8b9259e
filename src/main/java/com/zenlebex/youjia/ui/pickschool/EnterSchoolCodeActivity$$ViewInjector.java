/*
 * Binds EnterSchoolCodeActivity's views: inject looks up the required code input and wires the OK
 * button to prepareEnter, and reset clears the field reference.
 */
package com.zenlebex.youjia.ui.pickschool;

import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlebex.youjia.R;

public class EnterSchoolCodeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EnterSchoolCodeActivity target, Object source) {
    target.inputSchoolCode = (TextView) finder.findRequiredView(source, R.id.input_school_code, "field 'inputSchoolCode'");
    // findRequiredView throws if the id is absent, and the debouncing listener drops rapid repeat
    // clicks, so a double tap calls prepareEnter once.
    finder.findRequiredView(source, R.id.btn_ok, "method 'prepareEnter'").setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.prepareEnter();
        }
      });
  }

  public static void reset(EnterSchoolCodeActivity target) {
    target.inputSchoolCode = null;
  }
}
