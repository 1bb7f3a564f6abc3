/*
 * Creates FileDownloader tasks that save APKs under one folder, and reports a package's task as a
 * TaskState holding a percent and a status code. All state lives in public static fields shared
 * across the process.
 */
package com.fennolor.fastscreen.tv.socket;

import com.fennolor.fastscreen.tv.appdownload2.ApkFileBean;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ApkDownloadHelper {
    
    private static final String TAG = "ApkDownloadHelper";
    public static boolean downloadingApk = false;
    public static List<ApkFileBean> apkFileBeans = new ArrayList<>();
    /**
     * Keyed by package name. queryTaskState only reads it, so a task must be stored here under
     * that name before it can be reported.
     */
    public static HashMap<String, ApkFileBean> taskMap = new HashMap<>();
    
    public static String ApkDownLoadDir = FileDownloadUtils.getDefaultSaveRootPath()
            + File.separator + "apkdownload";
    
    public static ApkFileBean createDownloadTaskBean(AppInfo appInfo) {
        Random random = new Random();
        int result = random.nextInt(50);
        // The file name is the current millis followed by a random 0–49 with no separator, e.g.
        // millis 1234 and 7 give /12347.apk. The path is also written back into
        // appInfo.fileAbsPath.
        String path = ApkDownLoadDir + String.format(Locale.ENGLISH, "/%d%d.apk", System.currentTimeMillis(), result);
        appInfo.fileAbsPath = path;
        // The task is only configured here, not started: progress and speed are updated at most
        // once a second, with one automatic retry.
        final BaseDownloadTask baseDownloadTask = FileDownloader.getImpl().create(appInfo.url)
                .setPath(path)
                .setCallbackProgressMinInterval(1000)
                .setMinIntervalUpdateSpeed(1000)
                .setAutoRetryTimes(1);
        
        return new ApkFileBean(appInfo, baseDownloadTask);
    }
    
    public static TaskState queryTaskState(String packageName) {
        
        byte percentPoint = 0;
        String statusCode = "192";
        
        ApkFileBean apkFileBean = ApkDownloadHelper.taskMap.get(packageName);
        if (apkFileBean != null) {
            BaseDownloadTask baseDownloadTask = apkFileBean.getBaseDownloadTask();
            float sofar = baseDownloadTask.getSmallFileSoFarBytes();
            float total = baseDownloadTask.getSmallFileTotalBytes();
            // The ratio is computed in float and then cast, e.g. 512 of 2048 bytes gives 25.
            percentPoint = (byte) ((sofar / total) * 100);
            int statusTmp = baseDownloadTask.getStatus();
            statusCode = String.valueOf(statusTmp);
            
            // -3: download completed
            if ("-3".equals(statusCode)) {
                // Only completion becomes 200. Every other status collapses to 192, the same code
                // returned for a package with no task.
                statusCode = "200";
            } else {
                statusCode = "192";
            }
        }
        KLog.i(TAG, String.format(Locale.ENGLISH, "statusCode=%s", statusCode));
        return new TaskState(percentPoint, statusCode);
    }
    
}
