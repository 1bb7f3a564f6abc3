/*
 * Posts work either to the main looper through one Handler, or to a cached thread pool that grows
 * as needed and reuses idle threads.
 */
package com.apps.appupgrede.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the upgrade's work off the main thread and hands its results back to it.
 */
public final class ThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The pool is never shut down, so it lives as long as the process.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private ThreadUtil() {
    }

    public static void runOnMainThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
