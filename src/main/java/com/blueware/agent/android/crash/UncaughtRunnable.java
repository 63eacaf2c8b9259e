/*
 * Work queued by CrashHandler.uncaughtException: reports the crash first, then passes the same
 * thread and throwable to the handler that was the default before CrashHandler was installed.
 */
package com.blueware.agent.android.crash;

/**
 * 处理uncaughtException的任务类
 */
class UncaughtRunnable implements Runnable {
    final CrashHandler handler;
    final Thread thread;
    final Throwable throwable;

    UncaughtRunnable(CrashHandler handler, Thread thread, Throwable throwable) {
        this.handler = handler;
        this.thread = thread;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        CrashHandler.handleCrash(handler, thread, throwable);
        CrashHandler.getDefaultHandler(handler).uncaughtException(thread, throwable);
    }
}
