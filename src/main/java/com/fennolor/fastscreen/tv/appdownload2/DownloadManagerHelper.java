/*
 * Wraps the system DownloadManager to download APKs and report their progress.
 * createDownloadManager caches the service in a static field, and until it has run, the other
 * wrappers return -1 or null. createDownloadApkTask enqueues a download and records it in
 * downLoadMap. It also records the head of App.appsQueue in App.downLoadQueueMap. The query
 * methods read status and percent from the download cursor. When no row is found, they fall back
 * to fixed states plus a check for whether the package is installed.
 */
package com.fennolor.fastscreen.tv.appdownload2;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fennolor.fastscreen.tv.activity.App;
import com.fennolor.fastscreen.tv.appdownload.ApkUtils;
import com.fennolor.fastscreen.tv.appdownload.NullChecks;
import com.fennolor.fastscreen.tv.socket.AppInfo;
import com.fennolor.fastscreen.tv.socket.TaskState;
import com.scbc.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManagerHelper {

    //存放所有的下载中的app信息，Key==下载id
    public static HashMap<Long, AppInfo> downLoadMap = new HashMap<Long, AppInfo>();

    /**
     * Stays null until createDownloadManager runs; enqueue, query and remove check it first.
     */
    private static DownloadManager manager;

    public static DownloadManager createDownloadManager( Context context){
        if(NullChecks.isNull(manager)) {
            manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return manager;
    }

    private static DownloadManager.Request getRequest(Uri uri){
        return new DownloadManager.Request(uri);
    }

    public static DownloadManager.Query getQuery(){
        return new DownloadManager.Query();
    }

    private static long enqueue(DownloadManager.Request request){
        if(NullChecks.isNull(manager)) {
            return -1;
        }
        return manager.enqueue(request);
    }

    /**
     * Returns null when no manager has been created, so callers must handle a null cursor.
     */
    public static Cursor query(DownloadManager.Query query){
        if(NullChecks.isNull(manager)) {
            return null;
        }
        return manager.query(query);
    }

    public static int remove( long... ids){
        if(NullChecks.isNull(manager)) {
            return -1;
        }
        return manager.remove(ids);
    }

    /**
     * 获取所有下载任务
     */
    public static List<Map<String, String>> getAllDownload(){
        // An unfiltered query returns every download row visible to this app.
        Cursor cursor = query(getQuery());
        List<Map<String,String>> mapList = new ArrayList<Map<String,String>>();
        while (cursor.moveToNext()){
            String status = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downLoadId = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            String address = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            Map<String,String> infoMap = new HashMap<String,String>();
            // Each row becomes a map of strings under the keys downid, status, address (the local
            // URI) and filePath.
            infoMap.put("downid",downLoadId);
            infoMap.put("status",status);
            infoMap.put("address",address);
            infoMap.put("filePath",filePath);
            mapList.add(infoMap);
        }
        cursor.close();
        return mapList;
    }

    public static AppInfo createDownloadApkTask(Context context, AppInfo appInfo, String fixedPath) {
        // Creates the cached manager first, so the enqueue below has one to use.
        createDownloadManager(context);
        if(fixedPath==null) {
            return null;
        }
        if(appInfo == null) {
            return null;
        }
        String urlString = appInfo.url;
        if(urlString == null) {
            return null;
        }
        // Keeps the last path segment including its slash, which names both the file and the
        // notification; for .../apps/demo.apk it is "/demo.apk".
        String urlParam = urlString.substring(urlString.lastIndexOf("/"));
        //        下载的地址
        DownloadManager.Request request = getRequest(Uri.parse(urlString));
        //        设置通知栏标题
        request.setTitle(urlParam);
        request.setDescription(urlParam);
        request.setMimeType("application/vnd.android.package-archive");
        // Saves the file under the app's external files dir, in the fixedPath subfolder, with that
        // name.
        request.setDestinationInExternalFilesDir(context, fixedPath, urlParam);

        //将下载请求加入下载队列
        long downloadId = enqueue(request);
        appInfo.downloadId = downloadId;
        // Registering the id here is what lets DownLoadCompleteReceiver recognise and install the
        // file later.
        downLoadMap.put(downloadId,appInfo);
        if(App.appsQueue!=null && App.appsQueue.size()>0) {
            // The head of App.appsQueue receives the new id and is stored under
            // appInfo.packageName, which is how queryTask finds the download by package.
            App.appsQueue.get(0).downloadId = downloadId;
            App.downLoadQueueMap.put(appInfo.packageName, App.appsQueue.get(0));
        }

        return appInfo;
    }

    /**
     * 根据下载id获取下载任务状态和进度， 如果下载任务已结束或者被删除，则返回的进度始终为100
     * @param downLoadId
     */
    public static TaskState queryTaskById(long downLoadId){
        DownloadManager.Query query = getQuery();
        query.setFilterById(downLoadId);
        Cursor cursor = query(query);
        SLog.d("ServerSocketThread","Cursor="+cursor);
        if(cursor==null){
            // Without a manager there is no cursor, so it reports 100 and "300", the same pair
            // returned when no row matches.
            return new TaskState((byte) 100, "300");
        }
        else if(cursor.moveToNext()){
            String status = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Percent is bytes so far divided by total, times 100, then cast to byte; for example,
            // 512 of 2048 bytes gives 0.25 * 100 = 25.
            byte downloadPercent = (byte) (cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))/
                    cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))*100);
            cursor.close();
            return new TaskState(downloadPercent,status);
        }
        cursor.close();
        return new TaskState((byte) 100, "300");
    }

    /**
     * 根据下载id获取下载任务状态和进度， 如果下载任务已结束或者被删除，则返回的进度始终为100,结束时判断是否安装成功
     * @param downId,packageName
     */
    public static TaskState queryTaskById(long downId,String packageName){
        DownloadManager.Query query = getQuery();
        query.setFilterById(downId);
        Cursor cursor = query(query);
        SLog.d("ServerSocketThread","Cursor="+cursor);
        if(cursor==null){
            //下载国成是否安装了
            if(ApkUtils.isApkInstalled(App.appContext,packageName)){
                return new TaskState((byte) 100, "300");
            }
            return new TaskState((byte) 0, "192");
        }
        else if(cursor.moveToNext()){
            String status = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            byte downloadPercent = (byte) (cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))/
                    cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))*100);
            cursor.close();
            return new TaskState(downloadPercent,status);
        }
        // When the id has no row, an installed package still reports 100 and "300"; otherwise the
        // result is 0 and "500".
        cursor.close();
        //下载国成是否安装了
        if(ApkUtils.isApkInstalled(App.appContext,packageName)){
            return new TaskState((byte) 100, "300");
        }
        return new TaskState((byte) 0, "500");
    }

    /**
     * 根据下载id获取下载任务状态和进度， 如果下载任务已结束或者被删除，则返回的进度始终为100
     * @param packageName
     */
    public static TaskState queryTask(String packageName){
        DownloadManager.Query query = getQuery();
        // The download id comes from App.downLoadQueueMap, which createDownloadApkTask fills; an
        // unknown package reports 0 and "192" without querying.
        AppInfo appInfo = App.downLoadQueueMap.get(packageName);
        if(appInfo != null) {
            long downloadId = appInfo.downloadId;
            query.setFilterById(downloadId);
        }else {
            return new TaskState((byte) 0, "192");
        }
        Cursor cursor = query(query);
        SLog.d("ServerSocketThread","Cursor="+cursor);
        // Uses the same fallbacks as queryTaskById(long, String), with the package name taken from
        // the stored AppInfo.
        if(cursor==null){
            //下载国成是否安装了
            if(ApkUtils.isApkInstalled(App.appContext,appInfo.packageName)){
                return new TaskState((byte) 100, "300");
            }
            return new TaskState((byte) 0, "192");
        }
        else if(cursor.moveToNext()){
            String status = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            byte downloadPercent = (byte) (cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))/
                    cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))*100);
            cursor.close();
            return new TaskState(downloadPercent,status);
        }
        cursor.close();
        //下载国成是否安装了
        if(ApkUtils.isApkInstalled(App.appContext,appInfo.packageName)){
            return new TaskState((byte) 100, "300");
        }
        return new TaskState((byte) 0, "500");
    }

}
