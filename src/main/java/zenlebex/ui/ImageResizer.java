/*
 * Decodes an image file at reduced resolution in two passes: a bounds-only pass, then
 * calculateInSampleSize turns those bounds and the requested size into an integer sample factor,
 * then a full decode with that factor.
 */
package zenlebex.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

public class ImageResizer {
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int srcHeight = options.outHeight;
        final int srcWidth = options.outWidth;
        int inSampleSize = 1;

        // Images that already fit return 1. Otherwise the shorter side's ratio is rounded, then
        // raised until the pixel count is at most twice the requested area: 4000x3000 into 800x600
        // gives round(3000/600) = 5, and 12,000,000 / 25 = 480,000 is under the 960,000 cap, so 5
        // is kept.
        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            if (srcWidth > srcHeight) {
                inSampleSize = Math.round((float) srcHeight / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) srcWidth / (float) reqWidth);
            }
            final float totalPixels = srcWidth * srcHeight;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(String file, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight for calculateInSampleSize; the flag must be
        // cleared before the second call or no pixels come back.
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(file, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactoryInstrumentation.decodeFile(file, options);
    }
}
