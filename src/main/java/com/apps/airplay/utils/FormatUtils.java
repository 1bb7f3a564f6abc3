/*
 * Formats the current moment with a new SimpleDateFormat on each call; Locale.US keeps the digits
 * ASCII whatever the device's locale.
 */
package com.apps.airplay.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    /** The current time as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
