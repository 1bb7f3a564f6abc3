/*
 * Writes an HTTP response body to a target file and reports progress on the main thread.
 * DownloadManger calls save on OkHttp's thread. save copies the body in 8 KB chunks, posts a
 * progress update after each chunk, and after the streams close posts onSuccess. The Handler on
 * the main looper decides which thread each callback runs on.
 */
package com.frame.update.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Saves a download as destFileDir/destFileName. onBefore, downloadProgress and onSuccess run on
 * the main thread; onError on the download's thread.
 */
public abstract class DownloadApkCallback {
    private final String destFileDir;
    private final String destFileName;
    /**
     * Binds to the main looper so that posted callbacks run on the UI thread, whichever thread
     * builds this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadApkCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onBefore();

    public abstract void onSuccess(File file, Call call, Response response);

    public abstract void onError(Call call, Exception e);

    /** progress runs from 0 to 1; networkSpeed is in bytes a second. */
    public abstract void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed);

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Writes the response body to the file, reporting the progress; runs on the download's thread. */
    public void save(final Call call, final Response response) {
        // A non-2xx status ends here with an IOException that carries the code, and nothing is
        // written.
        if (!response.isSuccessful()) {
            onError(call, new IOException("HTTP " + response.code()));
            return;
        }
        final File file = new File(destFileDir, destFileName);
        // OkHttp reports -1 for an unknown length, so the fraction below becomes 0 and totalSize
        // is -1.
        final long total = response.body().contentLength();
        long start = SystemClock.elapsedRealtime();
        long current = 0;
        byte[] buf = new byte[8192];
        // Replaces any existing file of that name. Both streams close before onSuccess is posted.
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                // Copies the count into a final local so that each posted Runnable reports the
                // size at its own chunk.
                final long done = current;
                // Computes the average speed since the start. 2,000,000 bytes in 4000 ms give
                // 500,000 bytes a second. The max(1, ...) avoids dividing by zero when the first
                // chunk arrives in the same millisecond.
                final long speed = done * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(done, total, total > 0 ? (float) done / total : 0, speed);
                    }
                });
            }
        } catch (IOException e) {
            // Calls onError directly on the download thread, and after a progress update has
            // already been posted.
            onError(call, e);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                onSuccess(file, call, response);
            }
        });
    }
}
