/*
 * Fills WebAppActivity's view fields from the layout and wires its refresh button. inject looks up
 * five views by id and casts each one to its field's type; findRequiredView rejects any of them
 * that is missing. reset clears the same five fields, so inject and reset must be kept in step
 * when a field is added.
 */
package com.zenlebex.youjia.ui.webapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlebex.youjia.R;

public class WebAppActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WebAppActivity target, Object source) {
    target.mEmptyWebapp = finder.findRequiredView(source, R.id.empty_webapp, "field 'mEmptyWebapp'");
    target.mNote = (TextView) finder.findRequiredView(source, R.id.note, "field 'mNote'");
    target.mWebView = (HTML5WebView) finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mNonVideoLayout = (ViewGroup) finder.findRequiredView(source, R.id.nonvideo_layout, "field 'mNonVideoLayout'");
    target.mWebViewProgressBar = (ProgressBar) finder.findRequiredView(source, R.id.webview_progress_bar, "field 'mWebViewProgressBar'");
    View view;
    // The refresh button is optional, and a layout without it raises no error. When it is present,
    // DebouncingOnClickListener passes clicks to clickRefresh and drops rapid repeated clicks.
    view = finder.findOptionalView(source, R.id.btn_click_refresh);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View v) {
            target.clickRefresh(v);
          }
        });
    }
  }

  public static void reset(WebAppActivity target) {
    target.mEmptyWebapp = null;
    target.mNote = null;
    target.mWebView = null;
    target.mNonVideoLayout = null;
    target.mWebViewProgressBar = null;
  }
}
