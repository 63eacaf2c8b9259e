/*
 * Binds the profile editor's views and click handlers onto an activity instance. inject looks up
 * each required view by id in the source, casts it into the target's fields, and attaches
 * debouncing click listeners that forward to the activity's pickAvatar, changeSingle and editDone
 * methods. The avatar image and the separate pick-avatar button both lead to pickAvatar. reset
 * clears only the field references and leaves listeners on the views.
 */
package com.zenlebex.youjia.ui.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlebex.youjia.R;

// Generated code from Butter Knife. Do not modify!
public class YoujiaProfileEditorActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zenlebex.youjia.ui.account.YoujiaProfileEditorActivity target, Object source) {
    View view;
    // The description string names the field and method and is used in the error Butter Knife
    // raises when the view is absent from the layout.
    view = finder.findRequiredView(source, R.id.profile_avatar, "field 'mAvatarView' and method 'pickAvatar'");
    target.mAvatarView = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.pickAvatar(p0);
        }
      });
    target.mSexRadioGroup = (RadioGroup) finder.findRequiredView(source, R.id.profile_radio_group_sex, "field 'mSexRadioGroup'");
    view = finder.findRequiredView(source, R.id.profile_btn_change_single, "field 'mChangeSingleButton' and method 'changeSingle'");
    target.mChangeSingleButton = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.changeSingle(p0);
        }
      });
    target.mRealnameView = (TextView) finder.findRequiredView(source, R.id.profile_realname, "field 'mRealnameView'");
    target.mHintTextView = (TextView) finder.findRequiredView(source, R.id.hint, "field 'mHintTextView'");
    // No field of the activity holds this button; only its click is wired here, while
    // ProfileViewHolder's injector stores the same view as pickAvatarButton.
    view = finder.findRequiredView(source, R.id.profile_btn_pick_avatar, "method 'pickAvatar'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.pickAvatar(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.profile_edit_done, "method 'editDone'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.editDone(p0);
        }
      });
  }

  /**
   * Nulls the five view fields; the click listeners set in inject stay attached to the views.
   */
  public static void reset(com.zenlebex.youjia.ui.account.YoujiaProfileEditorActivity target) {
    target.mAvatarView = null;
    target.mSexRadioGroup = null;
    target.mChangeSingleButton = null;
    target.mRealnameView = null;
    target.mHintTextView = null;
  }
}
