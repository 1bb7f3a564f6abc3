/*
 * Static wrappers over Android's Log that turn a null message into the text "null" instead of
 * passing null on.
 */
package com.scbc;

import android.util.Log;

/**
 * The app's tagged log.
 */
public final class SLog {
    private SLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Logs the throwable's text as the message, followed by its stack trace.
     */
    public static void d(String tag, Throwable tr) {
        Log.d(tag, String.valueOf(tr), tr);
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
