/*
 * Binds the seven views of the palette demo layout to the activity's package-visible fields and
 * clears them again. inject looks up each ID in the source through the finder, which fails with
 * the quoted field name when a view is absent, then casts the view to the field's type. reset
 * nulls the same seven fields.
 */
package com.zenlebex.youjia.demo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;

public class PaletteDemoActivity$$ViewInjector {
  /**
   * The casts must match the layout, because a pane that is not a TextView fails here with a
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.zenlebex.youjia.demo.PaletteDemoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pane_vibrant, "field 'mPaneVibrant'");
    target.mPaneVibrant = (TextView) view;
    view = finder.findRequiredView(source, R.id.pane_vibrant_dark, "field 'mPaneVibrantDark'");
    target.mPaneVibrantDark = (TextView) view;
    view = finder.findRequiredView(source, R.id.pane_vibrant_light, "field 'mPaneVibrantLight'");
    target.mPaneVibrantLight = (TextView) view;
    view = finder.findRequiredView(source, R.id.pane_muted, "field 'mPaneMuted'");
    target.mPaneMuted = (TextView) view;
    view = finder.findRequiredView(source, R.id.pane_muted_dark, "field 'mPaneMutedDark'");
    target.mPaneMutedDark = (TextView) view;
    view = finder.findRequiredView(source, R.id.pane_muted_light, "field 'mPaneMutedLight'");
    target.mPaneMutedLight = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_view, "field 'mImageView'");
    target.mImageView = (ImageView) view;
  }

  public static void reset(com.zenlebex.youjia.demo.PaletteDemoActivity target) {
    target.mPaneVibrant = null;
    target.mPaneVibrantDark = null;
    target.mPaneVibrantLight = null;
    target.mPaneMuted = null;
    target.mPaneMutedDark = null;
    target.mPaneMutedLight = null;
    target.mImageView = null;
  }
}
