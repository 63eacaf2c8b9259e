/*
 * Reads the device's API level once, at class load, into constant flags that callers check instead
 * of comparing SDK_INT themselves.
 */
package zenlebex.compat;

import android.os.Build;

public class Env {
    public static final boolean hasGB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    public static final boolean hasICS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static final boolean hasJB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static final boolean hasKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
}
