/*
 * Style flags; isIOSTheme is true while IOS_STYLE keeps its initial 0x02.
 */
package com.zenlebex.timetable.app;

public class AppTheme {
    public static int IOS_STYLE = 0x02;
    public static int ANDROID_STYLE = 0x01;

    public static boolean isIOSTheme()
    {
        return 0x02 == IOS_STYLE;
    }
}
