/*
 * Resolves app folders on external storage, falling back to the internal cache. It creates those
 * folders and places .nomedia markers where media should stay hidden. It also creates temp image
 * files and writes shareable PNGs. Directory creation failures are only logged or ignored, so
 * callers get a File even when the folder is missing.
 */
package com.zenlebex.timetable.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zenlebex.youjia.util.VersionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * The app's folder name, both on external storage and under the shared pictures.
     */
    private static final String APP_DIR_NAME = VersionUtils.IS_YUNS ? "yuns" : "youjia";

    public static File createTempImageFile() throws IOException {
        // createTempFile adds random digits after this millisecond prefix and ends the name with
        // ".jpg". The call throws IOException if the pictures folder cannot be written.
        String imageFileName = String.valueOf(System.currentTimeMillis());
        return File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                getPictureDir() /* directory */
        );
    }

    public static File getAvatarCacheDir(Context context) {
        File dir = getDiskCacheDir(context, "avatars");
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so the returned folder may still be absent.
            dir.mkdirs();
        }
        return dir;
    }

    public static File getAvatarFile(Context context, String name) {
        return new File(getAvatarCacheDir(context), name);
    }

    /**
     * Returns a path under the cache root without creating it. "avatars" becomes the cache root,
     * then a separator, then "avatars".
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        if (isExternalStorageAvailable()) {
            File externalCacheDir = getExternalCacheDir(context);
            if (externalCacheDir == null) {
                // Some devices return null here, so the conventional Android/data/<package>/cache
                // path is built by hand instead.
                externalCacheDir = makeExternalCacheDir(context);
            }
            cachePath = externalCacheDir.getPath();
            try {
                File noMedia = new File(externalCacheDir, ".nomedia");
                if (!noMedia.exists()) {
                    // The marker keeps the media scanner out of the cache root. A failure here is
                    // only logged, and the path is still returned.
                    noMedia.createNewFile();
                }
            } catch (Exception e) {
                Log.e("FileUtil", "Check and create '.nomedia' file error: " + externalCacheDir.getPath());
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    public static File getExternalDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getExternalDocumentFile(String filename) {
        return new File(getYoujiaDir(), filename);
    }

    private static File getPictureDir() {
        // The app's own folder under the shared pictures, so its marker hides only the temp images.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                APP_DIR_NAME);
        directory.mkdirs();
        try {
            File noMedia = new File(directory, ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (Exception e) {
            Log.e("FileUtil", "Check and create '.nomedia' file error: " + directory.getPath());
        }
        return directory;
    }

    public static File getYoujiaDir() {
        File dir = new File(getExternalDir(), APP_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
            // Checks again after mkdirs, because only a second exists test shows whether creation
            // worked. The folder is returned either way.
            if (!dir.exists()) {
                Log.e("FileUtil", "Failed to create directory " + dir.getPath());
            }
        }
        return dir;
    }

    public static boolean isExternalStorageAvailable() {
        // Storage counts as available when it is mounted, or when it is built in and cannot be
        // removed, even if not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        // Before API 9 the platform cannot answer, so storage is assumed removable, and
        // availability then depends on the mounted state alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Environment.isExternalStorageRemovable() : true;
    }

    public static File makeExternalCacheDir(Context context) {
        // This path is not created here. getDiskCacheDir writes .nomedia into it, which can fail
        // if the folder does not exist.
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    public static Uri saveNewsBitmap(Context context, Bitmap bitmap) {
        Uri uri = null;
        FileOutputStream out = null;
        // A fixed file name, so each call overwrites the previous shared image.
        File imageFile = getDiskCacheDir(context, "share_this_news.png");
        try {
            out = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            uri = Uri.fromFile(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
        // Null only when the output stream could not be opened.
        return uri;
    }
}
