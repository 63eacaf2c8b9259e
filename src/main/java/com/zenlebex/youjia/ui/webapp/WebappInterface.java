package com.zenlebex.youjia.ui.webapp;

import android.content.Context;
import android.webkit.JavascriptInterface;

import de.greenrobot.event.EventBus;

/**
 * The "Youjia" script object of the app's pages: a page asks for itself to be shared as a picture.
 */
public class WebappInterface {
	public WebappInterface(Context context) {
	}

	/**
	 * Shares the whole page when wholepage is true, otherwise what the screen shows.
	 */
	@JavascriptInterface
	public void shareWithCapture(String title, String description, boolean wholepage) {
		ShareWithCaptureEvent event = new ShareWithCaptureEvent();
		event.title = title;
		event.description = description;
		event.wholepage = wholepage;
		EventBus.getDefault().post(event);
	}
}
