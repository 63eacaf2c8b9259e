package com.zenlebex.youjia.ui.webapp;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView whose pages can tell an HTML5WebChromeClient that a full-screen video has ended, through
 * the "_VideoEnabledWebView" script object that the client's injected script calls.
 */
public class HTML5WebView extends WebView {
	private HTML5WebChromeClient mChromeClient;

	public HTML5WebView(Context context) {
		super(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		super.setWebChromeClient(client);
		if (client instanceof HTML5WebChromeClient) {
			mChromeClient = (HTML5WebChromeClient) client;
			addJavascriptInterface(new VideoEndInterface(), "_VideoEnabledWebView");
		}
	}

	public class VideoEndInterface {
		@JavascriptInterface
		public void notifyVideoEnd() {
			post(new Runnable() {
				@Override
				public void run() {
					if (mChromeClient != null) {
						mChromeClient.onHideCustomView();
					}
				}
			});
		}
	}
}
