/*
 * Reads the label, package name and version name of an installed app from PackageManager into an
 * AppInfo.
 */
package com.fennolor.fastscreen.tv.socket;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoLoader {

    private AppInfoLoader() {

    }

    /**
     * A package that is not installed makes getPackageInfo throw NameNotFoundException, which
     * reaches the caller; if loading the label throws, null is returned instead. Only the
     * PackageManager lookup runs under the class lock.
     */
    public static AppInfo loadAppInfo(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm;
        PackageInfo packageInfo;
        synchronized (AppInfoLoader.class) {
            pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, pm.GET_ACTIVITIES);
        }
        if (packageInfo != null) {
            ApplicationInfo info = packageInfo.applicationInfo;
            AppInfo appInfo = new AppInfo();
            try {
                appInfo.appName = info.loadLabel(pm).toString();
                appInfo.packageName = info.packageName;
                appInfo.versionName = packageInfo.versionName;
                int versionCode = packageInfo.versionCode;
                return appInfo;
            } catch (Exception e) {
            }
        }
        return null;
    }
}
