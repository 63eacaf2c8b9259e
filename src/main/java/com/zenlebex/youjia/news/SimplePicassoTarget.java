/*
 * A Picasso Target whose three callbacks do nothing, so a subclass needs to override only the
 * callbacks it uses.
 */
package com.zenlebex.youjia.news;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SimplePicassoTarget implements Target {

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		
	}
	
}
