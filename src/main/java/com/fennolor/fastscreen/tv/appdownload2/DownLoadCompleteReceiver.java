/*
 * Reacts to the system download-complete broadcast for downloads started through
 * DownloadManagerHelper. It ignores ids that are not keys of downLoadMap and reads the finished
 * file's local path and URI from the download cursor. It then parses the APK into an AppInfo and
 * stores it in the map under the same id, together with the file path. Finally it starts
 * installation from the URI.
 */
package com.fennolor.fastscreen.tv.appdownload2;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.fennolor.fastscreen.tv.activity.App;
import com.fennolor.fastscreen.tv.appdownload.ApkUtils;
import com.fennolor.fastscreen.tv.appdownload.CursorUtils;
import com.fennolor.fastscreen.tv.socket.AppInfo;

public class DownLoadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // 判断是不是下载完成的广播
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // 获取下载的文件id
            long extraDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Only downloads enqueued by DownloadManagerHelper are keys in downLoadMap, so any
            // other completed download is ignored.
            if(!DownloadManagerHelper.downLoadMap.containsKey(extraDownloadId)) {
                return;
            }
            DownloadManager.Query query = DownloadManagerHelper.getQuery();
            query.setFilterById(extraDownloadId);
            Cursor cursor= DownloadManagerHelper.query(query);
            if (cursor.moveToNext()) {
                String address = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // Both values are required: the file path for parsing the APK and the URI for
                // installing it. If either column is null, nothing is installed.
                if(address==null || fileUri==null){
                    return;
                }
                AppInfo appInfo = getAppInfo(address, App.appContext);
                if(appInfo!=null){
                    appInfo.fileAbsPath = address;
                    // Replaces the entry stored at enqueue time with the AppInfo read from the APK
                    // itself, which now carries fileAbsPath.
                    DownloadManagerHelper.downLoadMap.put(extraDownloadId,appInfo);
                    ApkUtils.installApkNormal(App.appContext, Uri.parse(fileUri));
                }
            }
            CursorUtils.close(cursor);
        }
    }

    public AppInfo getAppInfo(String apkPath, Context context) {
        PackageManager pm = context.getPackageManager();
        // Returns null for a file the package manager cannot parse.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing both source dirs at the archive lets loadLabel read the label from the
            // APK's own resources.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            AppInfo apkInfo = new AppInfo();
            try {
                apkInfo.name = appInfo.loadLabel(pm).toString();
                apkInfo.packageName = appInfo.packageName;
                apkInfo.versionName = packageInfo.versionName;
                apkInfo.versionCode = packageInfo.versionCode;
                return apkInfo;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
