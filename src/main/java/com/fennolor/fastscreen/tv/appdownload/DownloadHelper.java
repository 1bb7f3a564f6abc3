/*
 * Lazily obtains the system DownloadManager and runs queries against it; appInfoById is a static
 * map from long download-style ids to AppInfo values.
 */
package com.fennolor.fastscreen.tv.appdownload;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.fennolor.fastscreen.tv.activity.App;
import com.fennolor.fastscreen.tv.socket.AppInfo;

import java.util.HashMap;

@SuppressLint({"UseSparseArrays","InlinedApi"})
public class DownloadHelper {
    private static DownloadManager dm;
    public static HashMap<Long,AppInfo> appInfoById = new HashMap<>();

    public static DownloadManager.Query createQuery() {
        return new DownloadManager.Query();
    }

    // The manager is fetched from App.appContext on first use and cached in the static field; if
    // it is still unavailable, null is returned instead of a cursor.
    public static  Cursor queryDownloads(DownloadManager.Query query) {
        if (NullChecks.isNull(dm)) {
            dm = (DownloadManager) App.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return NullChecks.isNull(dm) ? null : dm.query(query);
    }

}
