/*
 * Reacts to finished system downloads: when the completed download id is one tracked in
 * DownloadManagerHelper.downLoadMap, it looks up the downloaded file and reads the APK's label,
 * package name and version. It stores that AppInfo back under the same id and starts installation
 * from the file's local URI. parseApkInfo does the archive reading and can also be called on its
 * own.
 */
package com.fennolor.fastscreen.tv.appdownload;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.fennolor.fastscreen.tv.socket.AppInfo;
import com.structure.androidlib.frame.activity.AbstractBaseApplication;

public class DownLoadCompleteReceiver extends BroadcastReceiver {

    /**
     * Reads an APK file that is not installed; returns null when the archive cannot be parsed or
     * when loading the label throws.
     */
    public AppInfo parseApkInfo(String filePath, Context context) {
        PackageManager pm = context.getPackageManager();
        // 首先获取PackageInfo实例
        PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            // 解析当前安装文件的信息
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // 对应Apk文件的文件路径
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            AppInfo apkInfo = new AppInfo();
            try {
                apkInfo.appName = appInfo.loadLabel(pm).toString();
                apkInfo.packageName = appInfo.packageName;
                apkInfo.versionName = packageInfo.versionName;
                return apkInfo;
            } catch (Exception e) {
            }
        }
        return null;
    }

    @TargetApi(11)
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
            long returnId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Ids absent from downLoadMap are ignored, so downloads that were never tracked there
            // never trigger an install.
            if (DownloadManagerHelper.downLoadMap.containsKey(returnId)){
                DownloadManager.Query query = DownloadManagerHelper.getQuery();
                query.setFilterById(returnId);
                Cursor c = DownloadManagerHelper.query(query);
                if(c.moveToNext()){
                    String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // The file path is needed to parse the APK and the URI to install it; if
                    // either column is empty, handling stops here.
                    if(path==null || localUri==null){
                        return;
                    }
                    AppInfo info = parseApkInfo(path,AbstractBaseApplication.appContext);
                    if(info!=null) {
                        info.filePath = path;
                        DownloadManagerHelper.downLoadMap.put(returnId,info);
                        ApkUtils.installApkNormal(AbstractBaseApplication.appContext, Uri.parse(localUri));
                    }
                }
                CursorUtils.close(c);
            }
        }
    }
}
