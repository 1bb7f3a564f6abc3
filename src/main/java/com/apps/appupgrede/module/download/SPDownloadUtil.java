/*
 * Stores long values by key in the private preferences file app_upgrade_download, through one
 * shared instance.
 */
package com.apps.appupgrede.module.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where a download stands, kept across restarts so that it can resume.
 */
public final class SPDownloadUtil {
    private static SPDownloadUtil instance;
    private final SharedPreferences preferences;

    /**
     * Uses the application context, so the instance never holds a screen.
     */
    private SPDownloadUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_upgrade_download", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads cannot create two instances; later calls ignore their context
     * argument.
     */
    public static synchronized SPDownloadUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SPDownloadUtil(context);
        }
        return instance;
    }

    public void save(String key, long value) {
        // apply writes the value asynchronously.
        preferences.edit().putLong(key, value).apply();
    }

    public long get(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
