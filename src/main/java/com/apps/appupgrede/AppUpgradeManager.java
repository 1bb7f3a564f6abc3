/*
 * Drives an app update in three calls. checkUpgrade asks the OTA server and answers through
 * AppUpgradeListener. downloadBackground fetches the offered APK through DownloadModule.
 * installApk opens the APK in the system installer. Call setParameter first, because productId and
 * channel go into the query. Network checks run on the caller's thread, the HTTP check runs on
 * ThreadUtil's pool, and check results come back on the main thread.
 */
package com.apps.appupgrede;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.apps.appupgrede.bean.OtaResultBean;
import com.apps.appupgrede.module.download.DownloadModule;
import com.apps.appupgrede.util.ThreadUtil;
import com.fennolor.fastscreen.tv.R;
import com.google.gson.Gson;
import com.structure.androidlib.frame.activity.AbstractBaseApplication;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OTA of the app: asks the OTA server whether a newer version of the product is out, downloads
 * its APK in the background and hands it to the installer.
 * <p>
 * Check: GET {otaServer}api/ota.json?product_id=&channel=&package=&version_code= answers an
 * {@link OtaResultBean} as JSON; a version is offered when its version_code is above the app's.
 */
public class AppUpgradeManager {
    /** The OTA server (a setting: R.string.ota_server), ending with "/". */
    public static String otaServer = AbstractBaseApplication.appContext.getString(R.string.ota_server);

    /**
     * Holds the application context, so the manager never keeps a screen alive.
     */
    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private String productId;
    private String channel;

    /**
     * Every callback except onNoNetwork arrives on the main thread; onNoNetwork is called at once
     * on the caller's thread.
     */
    public interface AppUpgradeListener {
        void onApkExist(OtaResultBean result);

        void onApkNotExist(OtaResultBean result);

        void onError();

        void onNoNetwork();
    }

    /**
     * onNoNetwork and onNoSpace are called at once on the caller's thread; the other callbacks are
     * forwarded from DownloadModule's events.
     */
    public interface ApkDownloadListener {
        void onCompleted(String path);

        void onError(String message);

        void onNoNetwork();

        void onNoSpace();

        void onProgress(int progress, String message);
    }

    private AppUpgradeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppUpgradeManager init(Context context) {
        return new AppUpgradeManager(context);
    }

    /**
     * Returns the manager so calls can chain, as in init(context).setParameter(id,
     * channel).checkUpgrade(listener).
     */
    public AppUpgradeManager setParameter(String productId, String channel) {
        this.productId = productId;
        this.channel = channel;
        return this;
    }

    public void checkUpgrade(final AppUpgradeListener listener) {
        if (!isNetworkAvailable()) {
            listener.onNoNetwork();
            return;
        }
        // If otaServer is not a valid http or https URL, HttpUrl.get throws here on the caller's
        // thread rather than through onError. With an app versionCode of 12, the query ends in
        // version_code=12.
        final HttpUrl url = HttpUrl.get(otaServer + "api/ota.json").newBuilder()
                .addQueryParameter("product_id", productId)
                .addQueryParameter("channel", channel)
                .addQueryParameter("package", context.getPackageName())
                .addQueryParameter("version_code", String.valueOf(getVersionCode()))
                .build();
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-2xx status becomes an exception so that it reaches the same catch as
                    // network and JSON errors.
                    if (!response.isSuccessful()) {
                        throw new IllegalStateException("OTA check answered " + response.code());
                    }
                    final OtaResultBean result = new Gson().fromJson(response.body().string(), OtaResultBean.class);
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The version comparison happens on the client: a server versionCode
                            // of 13 against the app's 12 gives onApkExist, and 12 against 12 gives
                            // onApkNotExist.
                            if (result.upgrade != null && result.upgrade.versionCode > getVersionCode()) {
                                listener.onApkExist(result);
                            } else {
                                listener.onApkNotExist(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure before the post, whether I/O, HTTP status or parsing, ends in a
                    // single onError on the main thread.
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                }
            }
        });
    }

    /** Downloads the offered APK into the app's cache; the listener hears on the main thread. */
    public void downloadBackground(OtaResultBean result, final ApkDownloadListener listener) {
        if (!isNetworkAvailable()) {
            listener.onNoNetwork();
            return;
        }
        File dir = getApkDir(context);
        dir.mkdirs();
        // The APK's reported size in bytes is compared with the free space: a 50 MB APK with 40 MB
        // free gives onNoSpace. A size missing from the answer is 0 and always passes.
        if (result.upgrade.size > dir.getUsableSpace()) {
            listener.onNoSpace();
            return;
        }
        // Start events are dropped; progress, completion and errors pass through. The downloaded
        // file's name serves as both the progress message and the completed path.
        DownloadModule.getInstance(context, result.upgrade.url, dir.getPath())
                .downloadFileRange(result.upgrade.url, new DownloadModule.DownloadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress, String fileName) {
                        listener.onProgress(progress, fileName);
                    }

                    @Override
                    public void onCompleted(String fileName) {
                        listener.onCompleted(fileName);
                    }

                    @Override
                    public void onError(String error) {
                        listener.onError(error);
                    }
                });
    }

    /** Hands the APK to the system installer. */
    public void installApk(String path) {
        File apk = new File(path);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the context is the application, not an activity; the read
        // grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Where downloaded APKs lie. */
    public static File getApkDir(Context context) {
        // The directory is inside the app's cache, which the system may clear.
        return new File(context.getCacheDir(), "ota");
    }

    private long getVersionCode() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Uses the int versionCode field; an unreadable package gives 0, so any offered
            // version counts as newer.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which is treated as offline.
        return info != null && info.isConnected();
    }
}
