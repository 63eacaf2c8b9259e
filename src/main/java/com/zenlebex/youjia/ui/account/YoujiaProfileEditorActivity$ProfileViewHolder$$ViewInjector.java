/*
 * Fills ProfileViewHolder's seven view fields with views looked up by id from the source, which is
 * the activity passed to ButterKnife.inject in the holder's constructor. reset nulls the same
 * seven fields. No listeners are set here; the activity attaches its own to backButton and
 * editButton in onCreate.
 */
package com.zenlebex.youjia.ui.account;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;

// Generated code from Butter Knife. Do not modify!
public class YoujiaProfileEditorActivity$ProfileViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zenlebex.youjia.ui.account.YoujiaProfileEditorActivity.ProfileViewHolder target, Object source) {
    target.backButton = (ImageButton) finder.findRequiredView(source, R.id.guide_btn_back, "field 'backButton'");
    target.editButton = (ImageButton) finder.findRequiredView(source, R.id.guide_btn_edit, "field 'editButton'");
    target.titleView = (TextView) finder.findRequiredView(source, R.id.guide_title, "field 'titleView'");
    target.profileSingleWrapper = finder.findRequiredView(source, R.id.profile_single_wrapper, "field 'profileSingleWrapper'");
    // profile_btn_pick_avatar and profile_edit_done are also looked up by the activity's injector,
    // so the holder and the activity reach the same views.
    target.pickAvatarButton = (ImageButton) finder.findRequiredView(source, R.id.profile_btn_pick_avatar, "field 'pickAvatarButton'");
    target.profileTakeAvatarTip = (ImageView) finder.findRequiredView(source, R.id.profile_take_avatar_tip, "field 'profileTakeAvatarTip'");
    target.editDoneButton = (TextView) finder.findRequiredView(source, R.id.profile_edit_done, "field 'editDoneButton'");
  }

  public static void reset(com.zenlebex.youjia.ui.account.YoujiaProfileEditorActivity.ProfileViewHolder target) {
    target.backButton = null;
    target.editButton = null;
    target.titleView = null;
    target.profileSingleWrapper = null;
    target.pickAvatarButton = null;
    target.profileTakeAvatarTip = null;
    target.editDoneButton = null;
  }
}
