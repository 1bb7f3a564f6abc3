/*
 * Reads the device's Android ID, the app's version name and a first-cast flag kept in the default
 * shared preferences.
 */
package com.apps.airplay.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

/** Device and app facts for the cast-event reports. */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version name instead of an error.
            return "";
        }
    }

    /** "Yes" the first time this device casts, "No" after that. */
    public static String getFirstCastString(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean first = preferences.getBoolean("isFirstCast", true);
        // Every call writes false, so only the first call on a fresh install answers Yes; apply
        // writes the change asynchronously.
        preferences.edit().putBoolean("isFirstCast", false).apply();
        return first ? "Yes" : "No";
    }
}
