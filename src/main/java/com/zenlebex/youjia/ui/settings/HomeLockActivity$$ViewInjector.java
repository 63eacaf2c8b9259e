/*
 * Binds HomeLockActivity's button, float label layout and password field from the given source and
 * routes the next-step and cancel buttons to onPositive and onCancel; reset clears the three view
 * fields.
 */
package com.zenlebex.youjia.ui.settings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlebex.youjia.R;

import zenlebex.widgets.FloatLabelLayout;

// Generated code from Butter Knife. Do not modify!
public class HomeLockActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HomeLockActivity target, Object source) {
    View view;
    // The description string names the field and method, so a missing view fails with a readable
    // message.
    view = finder.findRequiredView(source, R.id.btn_next_step, "field 'mNextStepButton' and method 'onPositive'");
    target.mNextStepButton = (Button) view;
    // The debouncing listener ignores a repeat click that arrives before the first is handled, so
    // one double tap does not run onPositive twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onPositive(
            v
          );
        }
      });
    target.mFloatLabelLayout = (FloatLabelLayout) finder.findRequiredView(source, R.id.float_label_layout, "field 'mFloatLabelLayout'");
    target.mPasswordView = (EditText) finder.findRequiredView(source, R.id.input_unlock_password, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onCancel(
            v
          );
        }
      });
  }

  /**
   * Click listeners stay on the views; only the activity's references are cleared.
   */
  public static void reset(HomeLockActivity target) {
    target.mNextStepButton = null;
    target.mFloatLabelLayout = null;
    target.mPasswordView = null;
  }
}
