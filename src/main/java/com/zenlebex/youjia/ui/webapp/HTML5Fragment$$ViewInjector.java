/*
 * Binds the fragment's view fields to views looked up by id in the inflated layout and hooks the
 * optional refresh button to the fragment's clickRefresh. reset clears the same four fields so the
 * fragment stops holding those views.
 */
package com.zenlebex.youjia.ui.webapp;

import android.view.View;

import butterknife.ButterKnife;

import com.zenlebex.youjia.R;

public class HTML5Fragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zenlebex.youjia.ui.webapp.HTML5Fragment target, Object source) {
    target.mWebView = (android.webkit.WebView) finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mNonVideoLayout = (android.view.ViewGroup) finder.findRequiredView(source, R.id.nonvideo_layout, "field 'mNonVideoLayout'");
    target.mEmptyWebapp = finder.findRequiredView(source, R.id.empty_webapp, "field 'mEmptyWebapp'");
    target.mNote = (android.widget.TextView) finder.findRequiredView(source, R.id.note, "field 'mNote'");
    View view;
    // Unlike the required lookups above, a layout without this button is fine: the listener is
    // skipped. The debouncing listener ignores rapid repeat taps.
    view = finder.findOptionalView(source, R.id.btn_click_refresh);
    if (view != null) {
      view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View clicked
          ) {
            target.clickRefresh(clicked);
          }
        });
    }
  }

  public static void reset(com.zenlebex.youjia.ui.webapp.HTML5Fragment target) {
    target.mWebView = null;
    target.mNonVideoLayout = null;
    target.mEmptyWebapp = null;
    target.mNote = null;
  }
}
