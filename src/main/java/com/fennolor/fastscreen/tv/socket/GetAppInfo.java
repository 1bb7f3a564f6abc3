/*
 * Static helpers that read an installed package's label, package name and version into an AppInfo,
 * and encode a Bitmap as PNG bytes. The constructor is private, so the class only serves its
 * static methods.
 */
package com.fennolor.fastscreen.tv.socket;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class GetAppInfo {

    private GetAppInfo() {

    }

    /**
     * 获取应用程序信息
     * @param context
     * @param pkgName
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public static AppInfo getApkInfo(Context context, String pkgName)
            throws PackageManager.NameNotFoundException
    {
        PackageManager pkgManager;
        PackageInfo packageInfo;
        // Only the PackageManager lookup is serialized on the class; the AppInfo is built outside
        // the lock.
        synchronized (GetAppInfo.class) {
            pkgManager = context.getPackageManager();
            // If the package is not installed, this throws NameNotFoundException, which goes
            // straight to the caller.
            packageInfo = pkgManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        }
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            AppInfo info = new AppInfo();
            // Any failure while copying the label, name or version makes the method return null
            // rather than a partly filled AppInfo.
            try {
                info.name = appInfo.loadLabel(pkgManager).toString();
                info.packageName = appInfo.packageName;
                info.versionName = packageInfo.versionName;
                info.versionCode = packageInfo.versionCode;
            } catch (Exception e) {
                info = null;
            }
            return info;
        }
        return null;
    }

    /**
     * 位图转字节数组
     * @param bmp
     * @return
     */
    private static byte[] getBitmapData(Bitmap bmp){
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 100 has no effect on the bytes produced.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        return output.toByteArray();
    }
}
