/*
 * Sends the library's messages to logcat under one tag.
 */
package com.frame.common.utils;

import android.util.Log;

/**
 * The library's log.
 */
public class LogUtil {
    private static final String TAG = "frame";

    public static void v(String msg) {
        // String.valueOf turns a null message into "null" before it is logged.
        Log.v(TAG, String.valueOf(msg));
    }
}
