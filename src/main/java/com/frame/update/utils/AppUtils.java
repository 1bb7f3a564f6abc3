/*
 * Reads the installed package's info for version checks.
 */
package com.frame.update.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed version of the app.
 */
public class AppUtils {
    /** The app's PackageInfo (versionName, versionCode), or null when it can't be read. */
    public static PackageInfo getVersionCode(Context context) {
        try {
            // Flag 0 asks for the basic package info only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
