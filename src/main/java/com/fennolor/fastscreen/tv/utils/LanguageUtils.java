/*
 * Reports the language of the JVM default locale, which the app changes only if it resets that
 * locale.
 */
package com.fennolor.fastscreen.tv.utils;

import java.util.Locale;

/**
 * The language the device runs in.
 */
public final class LanguageUtils {
    private LanguageUtils() {
    }

    /** The language code of the default locale, such as "zh" or "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
