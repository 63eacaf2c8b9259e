package com.zenlebex.youjia.news;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * Pinch- and double-tap-zoomable image.
 */
public class TouchImageView extends PhotoView {
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxZoom(float maxZoom) {
		setMaximumScale(maxZoom);
	}
}
