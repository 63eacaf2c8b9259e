/*
 * Obtains Bitmaps from resources, file paths or Base64 text, and measures a bitmap's memory size
 * on any API level.
 */
package com.zenlebex.timetable.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

public class BitmapUtils {

    public static Bitmap getBitmap(Context context, int resId) {
        // Throws ClassCastException if the resource is not a bitmap drawable, for example a vector
        // or shape.
        BitmapDrawable d = (BitmapDrawable) context.getResources().getDrawable(resId);
        return d.getBitmap();
    }

    public static Bitmap getBitmap(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off scaling keeps the native pixel size instead of adjusting it for screen
        // density.
        options.inScaled = false;
        return BitmapFactoryInstrumentation.decodeFile(uri.getPath(), options);
    }

    public static Bitmap getBitmap(String string64) {
        Bitmap bitmap = null;
        try {
            // Invalid Base64 throws IllegalArgumentException, which is caught here, and null is
            // returned.
            byte[] bitmapArray = Base64.decode(string64, Base64.NO_WRAP);
            bitmap = BitmapFactoryInstrumentation.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
