/*
 * Reads the installed versionName through AppUtils.
 */
package com.frame.common.utils;

import android.content.Context;

import com.frame.update.utils.AppUtils;

/**
 * The installed version's name.
 */
public class PackageUitls {
    public static String getVersion(Context context) {
        android.content.pm.PackageInfo info = AppUtils.getVersionCode(context);
        // Returns "" when the package info cannot be read.
        return info == null ? "" : info.versionName;
    }
}
