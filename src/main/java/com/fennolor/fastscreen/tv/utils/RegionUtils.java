/*
 * Reports the country of the JVM default locale, as an upper-case region code.
 */
package com.fennolor.fastscreen.tv.utils;

import java.util.Locale;

/**
 * The region the device is set to.
 */
public final class RegionUtils {
    private RegionUtils() {
    }

    /** The country code of the default locale, such as "CN" or "US". */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
