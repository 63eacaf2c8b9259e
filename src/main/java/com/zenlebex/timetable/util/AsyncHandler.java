package com.zenlebex.timetable.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs work off the UI thread, in order, on one background thread.
 */
public class AsyncHandler {
    private static final Handler sHandler;

    static {
        HandlerThread thread = new HandlerThread("AsyncHandler");
        thread.start();
        sHandler = new Handler(thread.getLooper());
    }

    public static void post(Runnable r) {
        sHandler.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        sHandler.postDelayed(r, delayMillis);
    }

    public static void remove(Runnable r) {
        sHandler.removeCallbacks(r);
    }
}
