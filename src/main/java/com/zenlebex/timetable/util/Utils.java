package com.zenlebex.timetable.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Utils for Youjia project
 */
public class Utils {
    /**
     * Returns null when removable storage is not mounted; mkdirs failure is ignored, so the
     * directory may still not exist.
     */
    public static File getExternalYoujiaPictureDir() {
        File file = null;

        // Non-removable storage is assumed usable without checking its mounted state.
        if (!FileUtils.isExternalStorageRemovable() || isExternalStorageWritable()) {
            file = new File(getExternalStoragePublicPicturesDirectory(), "youjia");
            file.mkdirs();
        }

        return file;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalStoragePublicPicturesDirectory() {
        File file;
        // Both branches target the Pictures folder at the storage root, so the path stays the same
        // across versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            /* Before FROYO we need to construct the external file directory ourselves */
            final String pictureDir = "Pictures";
            file = new File(Environment.getExternalStorageDirectory(), pictureDir);
        }
        return file;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
