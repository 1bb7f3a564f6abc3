/*
 * Downloads one file over HTTP in byte ranges into a fixed directory and can resume from a saved
 * byte offset. A single process-wide instance is built from the directory part of the first URL
 * and an APK directory. downloadFileRange checks the local file against saved progress, then
 * downloadRange sends a Range request through IDownloadService. write2Disk streams the body on a
 * background thread into a RandomAccessFile and posts every listener callback to the main thread.
 * mProgress is shared across calls and reset to -1 when a transfer ends, and the byte offset is
 * persisted through SPDownloadUtil.
 */
package com.apps.appupgrede.module.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.apps.appupgrede.util.ThreadUtil;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadModule {
    private static final String TAG = "DownloadModule";
    private static final String DEFAULT_URL = "https://downloads.example/";
    private static final long TIME_OUT = 10;
    /**
     * Only the first getInstance call builds this; later calls return it and ignore their context,
     * URL and path.
     */
    @SuppressLint("StaticFieldLeak")
    private static DownloadModule mInstance;
    /**
     * Only the most recent request is kept here, so cancel stops that one alone.
     */
    private Call<ResponseBody> mCall;
    private IDownloadService mService;
    private SPDownloadUtil mSPDownload;
    /**
     * Last percentage reported; starting at -1 makes the first computed value, even 0, count as an
     * increase.
     */
    private int mProgress = -1;
    private final String mApkPath;
    public interface DownloadListener {
        void onStart();
        void onProgress(int progress,String fileName);
        void onCompleted(String fileName);
        void onError(String error);
    }
    private DownloadModule(Context context,String baseUrl,String apkPath) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(TIME_OUT, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        // An empty base URL occurs when getUrl found no '/', and the default keeps Retrofit's
        // required base URL set even though each call passes a full @Url.
        if (TextUtils.isEmpty(baseUrl)){
            baseUrl  = DEFAULT_URL;
        }
        Log.d(TAG, "-=-=-> DownloadModule: baseUrl = " + baseUrl);
        Retrofit.Builder adapter = new Retrofit.Builder();
        adapter.baseUrl(baseUrl);
        adapter.client(client);
        adapter.addConverterFactory(GsonConverterFactory.create());
        adapter.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        mService = adapter.build().create(IDownloadService.class);
        mSPDownload = SPDownloadUtil.getInstance(context);
        mApkPath = apkPath;
        Log.d(TAG, "-=-=-> DownloadModule: mApkPath = " + mApkPath);
    }

    private void downloadRange(final long range, String url, final String fileName, final DownloadListener listener){
        File file = new File(mApkPath, fileName);
        // The range end is the current file length, which a first download preallocates to the
        // full size; with range 4096 and a 10000-byte file the header becomes "bytes=4096-10000",
        // and with no file it is open-ended, as in "bytes=0-".
        String rangeStr = file.exists() ? ("-" + file.length()) : "-";
        Log.d(TAG, "-=-=-> downloadRange: url = " +  url);
        mCall = mService.download("bytes=" + Long.toString(range) + rangeStr, url);
        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Retrofit on Android delivers this callback on the main thread, so the blocking
                // stream read and disk writes are moved off it.
                ThreadUtil.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        write2Disk(response.body(), listener, range, fileName);
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures report the throwable's message, whereas write2Disk errors
                // report the file name.
                listener.onError(t.getMessage());
            }
        });
    }

    private String getFileName(String url){
        String filename = "";
        int index = url.lastIndexOf('/');
        if (index != -1){
            filename = mApkPath + url.substring(index);
        }
        return filename;
    }

    public static DownloadModule getInstance(Context context,String url,String apkPath) {
        if (null == mInstance){
            mInstance = new DownloadModule(context,getUrl(url),apkPath);
        }
        return mInstance;
    }

    private static String getUrl(String url){
        int index = url.lastIndexOf('/');
        String baseUrl = "";
        if (index != -1){
            baseUrl = url.substring(0, index + 1);
        }
        return baseUrl;
    }

    private void write2Disk(ResponseBody body,
                            final DownloadListener listener,
                            long offset,
                            final String fileName){
        RandomAccessFile accessFile = null;
        InputStream is = null;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        try {
            File fileDir = new File(mApkPath);
            File file = new File(fileName);
            long fileSize;
            if (!fileDir.exists()){
                fileDir.mkdirs();
            }
            byte[] buffer = new byte[1024 * 2];
            int length;

            is = body.byteStream();
            fileSize = body.contentLength();
            // Mode "rwd" makes each write reach storage synchronously, so the saved offset never
            // runs ahead of the written data by more than one buffer.
            accessFile = new RandomAccessFile(file, "rwd");
            if (offset == 0){//第一次下载
                // Preallocating on a first download gives the file its full size, which the
                // percent calculation and a later range header both rely on.
                accessFile.setLength(fileSize);
            }
            accessFile.seek(offset);
            while ((length = is.read(buffer)) != -1){
                accessFile.write(buffer,0,length);
                offset += length;
                // The percent is measured against the preallocated length: 5120 bytes written of
                // 10240 gives 50, and only an increase triggers a save and a callback.
                final int finalCurrentPro = (int) (offset * 100 / accessFile.length());
                if (finalCurrentPro > mProgress){
                    mSPDownload.save("progress", offset);
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(finalCurrentPro,fileName);
                        }
                    });
                    mProgress = finalCurrentPro;
                    if (finalCurrentPro % 10 == 0){
                        Log.i(TAG, "-=-=-> write2Disk: "+offset+", progress = "+finalCurrentPro+"%");
                    }
                }
            }
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(fileName);
                }
            });
            mProgress = -1;
        }catch (SocketTimeoutException | SocketException | ProtocolException e){
            // interrupted transfer: the saved progress is kept for a resume, and the error is reported
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError(fileName);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onError(fileName);
                }
            });
        }finally {
            mProgress = -1;
            try {
                // Saving the offset here, even after an error, lets the next downloadFileRange
                // resume from the last byte written.
                mSPDownload.save("progress", offset);
                if (null != accessFile){
                    accessFile.close();
                }
                if (null != is){
                    is.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires a prior downloadFileRange that reached downloadRange, because mCall is only
     * assigned there.
     */
    public void cancel() {
        mCall.cancel();
    }

    public void downloadFileRange(final String url, final DownloadListener listener){
        long range = 0;
        final String fileName = getFileName(url);
        if (!TextUtils.isEmpty(fileName)){
            File file = new File(fileName);
            long totalLength;
            if (file.exists()){
                totalLength = mSPDownload.get("toatl_length",-1L);
                range = mSPDownload.get("progress",0L);
                // Saved progress equal to the file length is treated as already complete and
                // reported without any request.
                if (range == file.length()){
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted(fileName);
                        }
                    });
                    return;
                }
                // A saved total smaller than the saved progress means the records disagree, so the
                // file is discarded and downloading restarts from byte 0.
                if ( -1 != totalLength && totalLength < range){
                    file.delete();
                    range = 0;
                } else if (range == 0){
                    file.delete();
                }
            }
            Log.d(TAG, "-=-=-> downloadFile: range = " +  range);
            downloadRange(range, url, fileName, listener);
        } else {
            Log.e(TAG, "downloadFile: fileName = " + fileName);
            // Reached when the URL has no '/'; the listener receives the empty file name as its
            // error.
            try {
                throw new FileNotFoundException("fileName = null");
            }catch (Exception e){
                e.printStackTrace();
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(fileName);
                    }
                });
            }
        }
    }
}
