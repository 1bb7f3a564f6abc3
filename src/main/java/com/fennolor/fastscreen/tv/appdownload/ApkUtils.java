/*
 * Opens and installs apps through the system's PackageManager and installer. openAPK tries the
 * normal launcher entry, then the TV leanback entry, and does nothing if neither exists.
 * installApkNormal shares the file through this app's FileProvider so the installer can read it.
 */
package com.fennolor.fastscreen.tv.appdownload;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 打开、安装应用
 */
public class ApkUtils {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * 打开已安装的应用（TV 应用可能只有 LEANBACK_LAUNCHER 入口）
     */
    public static void openAPK(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = pm.getLeanbackLaunchIntentForPackage(packageName);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 调起系统安装界面安装下载好的 APK
     */
    public static void installApkNormal(Context context, File apk) {
        // The authority must match the FileProvider this app declares, and the file must lie in
        // one of its configured paths; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // NEW_TASK is needed because the context may not be an Activity. The read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void installApkNormal(Context context, Uri apk) {
        installApkNormal(context, new File(apk.getPath()));
    }
}
