/*
 * Wraps the system DownloadManager for fetching APKs and reporting their progress.
 * createDownloadManager stores the manager in a static field, and the other helpers return -1 or
 * null until it has run. createDownloadApkTask enqueues a download, records the AppInfo in
 * downLoadMap under its id and passes the id to the head of App.appsQueue, filed in
 * App.downLoadQueueMap by package name. The query methods then find a task by id or package and
 * turn its row into a TaskState of percent and state string, falling back to whether the package
 * is installed when no row is found.
 */
package com.fennolor.fastscreen.tv.appdownload;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fennolor.fastscreen.tv.activity.App;
import com.fennolor.fastscreen.tv.socket.AppInfo;
import com.fennolor.fastscreen.tv.socket.TaskState;
import com.scbc.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManagerHelper {
    private static DownloadManager manager;
    /**
     * Maps a download id to the AppInfo enqueued for it; entries are added in
     * createDownloadApkTask and nothing here removes them.
     */
    public static HashMap<Long, AppInfo> downLoadMap = new HashMap<>();

    public static DownloadManager createDownloadManager(Context ctx) {
        // Only the first context passed in is used to fetch the service; later calls return the
        // cached manager.
        if (NullChecks.isNull(manager)) {
            manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return manager;
    }

    private static DownloadManager.Request getRequest(Uri uri) {
        return new DownloadManager.Request(uri);
    }

    public static DownloadManager.Query getQuery() {
        return new DownloadManager.Query();
    }

    private static long enqueue(DownloadManager.Request request) {
        if (NullChecks.isNull(manager)) {
            // -1 signals that no manager has been created yet, in place of a real download id.
            return -1;
        }
        return manager.enqueue(request);
    }

    public static Cursor query(DownloadManager.Query query) {
        if (NullChecks.isNull(manager)) {
            return null;
        }
        return manager.query(query);
    }

    public static int remove(long... ids) {
        if (NullChecks.isNull(manager)) {
            return -1;
        }
        return manager.remove(ids);
    }

    /**
     * Lists every download the system manager knows of, with no filter, as maps keyed downid,
     * status, address (the local URI) and filePath (the local file name); all values are read as
     * strings, so status is the numeric status column in text form.
     */
    public static List<Map<String, String>> getAllDownload() {
        DownloadManager.Query condition = getQuery();
        Cursor cursor = query(condition);
        String down_status, down_address, down_id, down_fileName;
        List<Map<String, String>> downlist = new ArrayList<Map<String, String>>();
        while (cursor.moveToNext()) {
            down_status = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            down_id = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            down_fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            down_address = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

            Map<String, String> map = new HashMap<String, String>();
            map.put("downid", down_id);
            map.put("status", down_status);
            map.put("address", down_address);
            map.put("filePath", down_fileName);
            downlist.add(map);
        }
        cursor.close();
        return downlist;
    }

    /**
     * 添加下载
     *
     * @param context
     * @param appInfo
     * @param external_type like"Environment.DIRECTORY_DOWNLOADS"
     */
    public static AppInfo createDownloadApkTask(Context context, AppInfo appInfo,
                                          String external_type) {

        // Creates the manager before anything else, so a first call from here gets a real id from
        // enqueue instead of -1.
        createDownloadManager(context);
        // A null type, appInfo or url makes the method return null without enqueuing anything.
        if (external_type == null) {
            return null;
        } else if (appInfo == null) {
            return null;
        } else if (appInfo.url == null) {
            return null;
        }
        String filePath = appInfo.url;
        // The name keeps the leading slash: for a url ending in /app.apk, the title, description
        // and saved file name are all "/app.apk".
        String fileName = filePath.substring(filePath.lastIndexOf("/"));
        DownloadManager.Request request = getRequest(Uri.parse(filePath));
        request.setTitle(fileName);
        request.setDescription(fileName);
        request.setMimeType("application/vnd.android.package-archive");
        // The file is saved in the app's own external files directory under the given type, such
        // as Environment.DIRECTORY_DOWNLOADS.
        request.setDestinationInExternalFilesDir(context, external_type,
                fileName);
        long downid = enqueue(request);
        // The id is written into appInfo before it is stored, so the returned object and the map
        // entry carry the same id.
        appInfo.downloadId = downid;
        downLoadMap.put(downid, appInfo);
        //将下载任务id传递给原先的队列
        if (App.appsQueue != null && App.appsQueue.size() > 0) {
            App.appsQueue.get(0).downloadId = downid;
            App.downLoadQueueMap.put(appInfo.packageName, App.appsQueue.get(0));
        }
        return appInfo;
    }

    /**
     * 根据任务Id查询
     */
    public static TaskState queryTaskById(long taskId) {
        DownloadManager.Query query = getQuery();
        // Filtering by a single id gives a cursor of at most one row.
        query.setFilterById(taskId);
        Cursor cursor = query(query);
        SLog.d("ServerSocketThread", "Cursor=" + cursor);
        // A null cursor comes from query when no manager has been created; it is reported like a
        // task that no longer exists, 100 with state "300".
        if (cursor == null) {
            return new TaskState((byte) 100, "300");//该任务不存在
        } else {
            if (cursor.moveToNext()) {
                String state = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                byte status;
                // The sizes are read as floats so the division is not integer: 512 of 2048 bytes
                // gives 0.25 * 100 = 25, cast to byte 25.
                float bytes_so_far = cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                float total_size = cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                status = (byte) (bytes_so_far / total_size * 100.0F);
                cursor.close();
                return new TaskState(status, state);
            }else {//如果任务下载完成并安装了则执行此段代码。
                cursor.close();
                return new TaskState((byte) 100, "300");//该任务不存在
            }
        }
    }

    /**
     * 根据任务Id及包名称查询下载信息
     */
    public static TaskState queryTaskById(long taskId, String packageName) {
        // Same lookup as the one-argument version, but with no manager or no row it asks ApkUtils
        // whether the package is installed: installed gives 100 and "300", otherwise 0 with "192"
        // when there is no manager, or "500" when the row is gone.
        DownloadManager.Query query = getQuery();
        query.setFilterById(taskId);
        Cursor cursor = query(query);
        SLog.d("ServerSocketThread", "Cursor=" + cursor);
        if (cursor == null) {
            if (ApkUtils.isApkInstalled(App.appContext, packageName)) {
                return new TaskState((byte) 100, "300");//该任务不存在
            } else {
                return new TaskState((byte) 0, "192");//下载任务为空
            }
        } else {
            if (cursor.moveToNext()) {
                String state = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                byte status;
                float bytes_so_far = cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                float total_size = cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                status = (byte) (bytes_so_far / total_size * 100.0F);
                cursor.close();
                return new TaskState(status, state);
            } else {//如果任务下载完成并安装了则执行此段代码。
                cursor.close();
                if (ApkUtils.isApkInstalled(App.appContext, packageName)) {
                    return new TaskState((byte) 100, "300");//该任务不存在
                } else {
                    return new TaskState((byte) 0, "500");//安装出错
                }
            }
        }
    }

    /**
     * 根据包名称查询下载信息
     *
     * @return TaskState
     */
    public static TaskState queryTask(String packageName) {
        DownloadManager.Query query = getQuery();
        // The download id comes from the App.downLoadQueueMap entry that createDownloadApkTask
        // filed under this package name.
        AppInfo downLoadApp = App.downLoadQueueMap.get(packageName);
        if (downLoadApp != null) {
            query.setFilterById(downLoadApp.downloadId);
            Cursor cursor = query(query);
            SLog.d("ServerSocketThread", "Cursor=" + cursor);
            // The fallbacks match the two-argument queryTaskById, using the package name stored on
            // the queued entry.
            if (cursor == null) {
                if (ApkUtils.isApkInstalled(App.appContext, downLoadApp.packageName)) {
                    return new TaskState((byte) 100, "300");//该任务不存在
                } else {
                    return new TaskState((byte) 0, "192");//下载任务为空
                }
            } else {
                if (cursor.moveToNext()) {
                    String state = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    byte status;
                    float bytes_so_far = cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    float total_size = cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    status = (byte) (bytes_so_far / total_size * 100.0F);
                    cursor.close();
                    return new TaskState(status, state);
                } else {//如果任务下载完成并安装了则执行此段代码。
                    cursor.close();
                    if (ApkUtils.isApkInstalled(App.appContext, downLoadApp.packageName)) {
                        return new TaskState((byte) 100, "300");//该任务不存在
                    } else {
                        return new TaskState((byte) 0, "500");//安装出错
                    }
                }
            }
        } else {
            return new TaskState((byte) 0, "192");//192表示还没有排队完成
        }
    }

}
