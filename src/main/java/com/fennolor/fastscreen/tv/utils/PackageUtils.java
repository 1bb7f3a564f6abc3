/*
 * Returns the installed packages that the context's PackageManager reports with no extra flags, or
 * null when no context is given; callers check for that null before reading the list.
 */
package com.fennolor.fastscreen.tv.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import javax.security.auth.x500.X500Principal;

public final class PackageUtils {

    static {
        new X500Principal("CN=Android Debug,O=Android,C=US");
    }

    public static List<PackageInfo> getInstalledPackages2(Context context) {

        if (context == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();

        return pm.getInstalledPackages(0);
    }
}
