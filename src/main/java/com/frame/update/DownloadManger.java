/*
 * Starts a download with the shared OkHttp client and hands each stage to a DownloadApkCallback.
 * onBefore is posted to the main thread. The request is then queued, and OkHttp's worker thread
 * calls the callback's save on a response or its onError on failure, so both run off the main
 * thread.
 */
package com.frame.update;

import com.frame.http.OkHttpUtils;
import com.frame.update.callback.DownloadApkCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file with the library's client and hands it to the callback.
 */
public class DownloadManger {
    private static final DownloadManger instance = new DownloadManger();

    public static DownloadManger getInstance() {
        return instance;
    }

    public void download(String url, final DownloadApkCallback callback) {
        // onBefore is posted, not called, so it can run after the request has already started.
        callback.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore();
            }
        });
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onError(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // A response with any status goes to save, which turns a non-2xx status
                        // into onError itself.
                        callback.save(call, response);
                    }
                });
    }
}
