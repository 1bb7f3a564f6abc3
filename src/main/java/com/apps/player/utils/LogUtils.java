/*
 * Forwards messages to android.util.Log at debug, info, verbose, warning or error level under one
 * fixed tag; the DEBUG constant gates every method, so setting it false silences all five.
 */
package com.apps.player.utils;

import android.util.Log;

public class LogUtils {
    public static final String        TAG   = "FastCastPlayer";
    public static final boolean DEBUG = true;

    public static void d( String string ){
        if( DEBUG ) Log.d( TAG, string );
    }

    public static void i(String string)
    {
        if (DEBUG)
            Log.i(TAG, string);
    }

    public static void v(String string)
    {
        if (DEBUG)
            Log.v(TAG, string);
    }

    public static void w(String string)
    {
        if (DEBUG)
            Log.w(TAG, string);
    }

    public static void e(String string)
    {
        if (DEBUG)
            Log.e(TAG, string);
    }

}
