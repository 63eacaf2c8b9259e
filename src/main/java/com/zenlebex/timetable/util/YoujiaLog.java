/*
 * Logs under one tag and prefixes each message with the calling thread and a class and method
 * taken from the stack. The level flags are read once when the class loads, so d and i stay silent
 * unless the tag was loggable at those levels then or the public flags are set later. e always
 * logs.
 */
package com.zenlebex.timetable.util;

import android.util.Log;

import java.util.Locale;

public class YoujiaLog {
    public static String TAG = "timetable";
    public static boolean VERBOSE = Log.isLoggable(TAG, Log.VERBOSE);
    public static boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
    public static boolean INFO = Log.isLoggable(TAG, Log.INFO);
    private static String buildMessage(String msg) {
        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
        String caller = "<unknown>";
        // Walk up the stack looking for the first caller outside of YoujiaLog.
        // It will be at least two frames up, so start there.
        for (int i = 2; i < trace.length; i++) {
            Class<?> clazz = trace[i].getClass();
            if (!clazz.equals(YoujiaLog.class)) {
                String callingClass = trace[i].getClassName();
                // Strips the package and any outer class, so com.example.Foo$Bar becomes Bar.
                callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);

                caller = callingClass + "." + trace[i].getMethodName();
                break;
            }
        }
        // E.g. thread main with id 1, calling from Foo.load, gives "[main#-1] Foo.load: msg".
        return String.format(Locale.US, "[%s-%d] %s: %s", Thread.currentThread().getName() + '#',
                Thread.currentThread().getId(), caller, msg);
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.i(TAG, buildMessage(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, buildMessage(msg));
    }

    public static void i(String msg) {
        if (INFO) {
            Log.i(TAG, buildMessage(msg));
        }
    }
}
