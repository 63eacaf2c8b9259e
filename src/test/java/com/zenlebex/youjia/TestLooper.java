package com.zenlebex.youjia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Runs the main looper until the condition holds (replies come from other threads), for up to 15 s. */
public final class TestLooper {

    public static boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Whether the support library's loaders have run every load they were given. */
    public static boolean loadsDone() {
        try {
            Field f = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
            f.setAccessible(true);
            return ran((ThreadPoolExecutor) f.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the pool has run every task it was given. */
    public static boolean ran(ThreadPoolExecutor pool) {
        return pool.getTaskCount() == pool.getCompletedTaskCount();
    }

    /** Holds the calling thread, its looper not run, until the condition holds, for up to 15 s. */
    public static void hold(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(50_000_000);
        }
    }

    /**
     * Waits until the loaders have run every load they were given and delivered it. A change made
     * while a load is between its query and its observer registration is missed by that loader, so
     * a test settles before it changes data under a live list.
     */
    public static void settle() {
        waitFor(() -> {
            shadowOf(getMainLooper()).idle();
            return loadsDone();
        });
    }

    /**
     * Holds the main thread on each change of uri until the loaders have run their loads: the
     * timing under which a second change in a row lost a list's last load.
     */
    public static void slowChanges(Uri uri) {
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(uri, true,
                new ContentObserver(new Handler(getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        hold(TestLooper::loadsDone);
                    }
                });
    }

    private TestLooper() {
    }
}
