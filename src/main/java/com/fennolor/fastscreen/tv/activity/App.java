/*
 * Sets up the process at start: xUtils, the backend server list, FileDownloader and the device
 * information in AppGlobalData. It also counts started activities. The static locale code and
 * download queues are shared with the rest of the app.
 */
package com.fennolor.fastscreen.tv.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.entity.TVInfo;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;
import com.fennolor.fastscreen.tv.socket.AppInfo;
import com.frame.H;
import com.liulishuo.filedownloader.FileDownloader;

import org.xutils.x;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The application: sets up the libraries, the device information and the app download queue.
 */
public class App extends AppBaseApplication {
    /** Language and country of the device, such as zh_CN; it picks the home screen's layout. */
    public static String LocaleCode;
    /** APKs pushed from the phone, waiting to be downloaded; the first is the one in progress. */
    public static List<AppInfo> appsQueue = new ArrayList<>();
    /** APKs being downloaded, by package name. */
    public static Map<String, AppInfo> downLoadQueueMap = new HashMap<>();

    /**
     * Raised on each activity start and lowered on each stop, so 0 means no screen is visible; the
     * callbacks run on the main thread.
     */
    private int startedActivityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Locale locale = Locale.getDefault();
        // A locale without a country gives a trailing underscore, as in en_.
        LocaleCode = locale.getLanguage() + "_" + locale.getCountry();
        x.Ext.init(this);
        // the vendor backend servers (res/values/backend.xml) for the server pick and the update check
        H.Ext.init(this, Arrays.asList(getResources().getStringArray(R.array.backend_servers)));
        FileDownloader.setup(this);
        // Application.onCreate runs before any activity is created, so every screen finds the
        // device information already set.
        AppGlobalData.setTvInfo(readTvInfo());
        // Activities start only after onCreate returns, so registering here misses no start.
        registerActivityLifecycleCallbacks(new StartedActivityCounter());
    }

    /** How many of the app's activities are started (visible) now. */
    public int getStartedActivityCount() {
        return startedActivityCount;
    }

    private TVInfo readTvInfo() {
        TVInfo tvInfo = new TVInfo();
        // Takes the device name set by the user and falls back to the model when none is set.
        String name = Settings.Global.getString(getContentResolver(), Settings.Global.DEVICE_NAME);
        tvInfo.setFriendlyName(name != null ? name : Build.MODEL);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvInfo.setCurrentVersionName(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // An unreadable package leaves the version empty rather than null.
            tvInfo.setCurrentVersionName("");
        }
        tvInfo.setTvPlatform(getString(R.string.tv_platform));
        tvInfo.setTvClient(getString(R.string.tv_client));
        tvInfo.setBrand(Build.BRAND);
        tvInfo.setModel(Build.MODEL);
        return tvInfo;
    }

    /**
     * Only start and stop matter; the other callbacks are left empty.
     */
    private class StartedActivityCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
