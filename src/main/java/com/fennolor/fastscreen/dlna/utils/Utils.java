/*
 * Formats playback times for the players' time text through NetworkUtils2.
 */
package com.fennolor.fastscreen.dlna.utils;

import netutil.NetworkUtils2;

/** Time text of the players. */
public class Utils {
    /** Seconds as mm:ss, or h:mm:ss from one hour on. */
    public static String secToTime(long seconds) {
        // formatDuration takes milliseconds, so 125 seconds becomes 125000.
        return NetworkUtils2.formatDuration(seconds * 1000);
    }
}
