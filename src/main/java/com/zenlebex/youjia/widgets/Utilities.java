package com.zenlebex.youjia.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zenlebex.youjia.R;

public class Utilities {

    /**
     * Fits the bitmap, keeping its aspect ratio, in the middle of a square of the home module icon
     * size. A bitmap already of that size is returned as it is.
     */
    public static Bitmap createIconBitmap(Bitmap src, Context context) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.home_module_icon_width);
        int w = src.getWidth(), h = src.getHeight();
        if (size <= 0 || (w == size && h == size)) return src;
        float scale = Math.min((float) size / w, (float) size / h);
        int dw = Math.round(w * scale), dh = Math.round(h * scale);
        int left = (size - dw) / 2, top = (size - dh) / 2;
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(icon).drawBitmap(src, null, new Rect(left, top, left + dw, top + dh),
                new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return icon;
    }
}
