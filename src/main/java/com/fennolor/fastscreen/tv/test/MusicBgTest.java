/*
 * Instrumentation test that fetches poster JSON over HTTP with xUtils, parses it with Gson into a
 * MusicBgBean, and starts a file download when the first poster's version string differs from a
 * fixed value. The test thread blocks on a one-count latch that the request's onFinished callback
 * releases, so the assertions run only after the asynchronous request has ended in success, error
 * or cancellation. compareVrsion and downloadFile1 both read the shared musicBgBean field, so they
 * need the success callback to have filled it first.
 */
package com.fennolor.fastscreen.tv.test;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.test.ActivityTestCase;

import com.fennolor.fastscreen.tv.entity.MusicBgBean;
import com.fennolor.fastscreen.tv.entity.PosterInfo;
import com.frame.download.DownloadUtils;
import com.frame.download.FileCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MusicBgTest extends ActivityTestCase {

    /**
     * Written on the xUtils callback thread and read by the test thread after the latch opens; it
     * stays null if the request fails or the body parses to null.
     */
    MusicBgBean musicBgBean;
    /**
     * A count of one: onFinished releases it once, whichever of onSuccess, onError or onCancelled
     * ran.
     */
    private final CountDownLatch answered = new CountDownLatch(1);

    public void testGetMusicBgJson() throws InterruptedException {
        getJsonToJavaBean();
        // Fails the test if no callback finishes within 30 seconds; a request that finished but
        // failed passes this line and is caught by the null check that follows.
        assertTrue(answered.await(30, TimeUnit.SECONDS));
        assertNotNull(musicBgBean);
    }


    private void getJsonToJavaBean() {
        String url = "http://203.0.113.10:9003/iPA/api/getPosterInfo.json?app_name=FastCast";
        RequestParams params = new RequestParams(url);
        KLog.d("", params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        KLog.json(result);
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass captures the target type so Gson knows
                        // what to build.
                        Type objectType = new TypeToken<MusicBgBean>() {
                        }.getType();
                        musicBgBean = gson.fromJson(result, objectType);
                        // compareVrsion returns true only on a matching version, so a download
                        // starts both when the version differs and when the poster list is empty.
                        boolean flag = compareVrsion();
                        if (!flag) {
                            // Starts a second asynchronous request that the latch does not wait
                            // for, so the test can end before it completes.
                            downloadFile();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // Runs after success, error or cancellation, so the latch always opens
                        // once the request ends.
                        answered.countDown();
                    }
                }
        );
    }

    /**
     * Downloads the first poster's URL to code.zip under external storage through DownloadUtils;
     * musicBgBean must hold at least one poster, or get(0) throws.
     */
    protected void downloadFile1() {
        String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
        DownloadUtils.download(musicBgBean.getPosterInfo().get(0).getPosterUrl(), new FileCallback(BASE_PATH + "code.zip") {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                KLog.d(file);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                KLog.d(e);
            }

        });
    }

    /**
     * Downloads a fixed URL to code.rar in the external storage root through xUtils and only logs
     * the progress, result and errors; nothing waits on it.
     */
    protected void downloadFile() {
        String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;

        String url = "http://files.example/article/details/51241651";
        RequestParams params2 = new RequestParams(url);
        // setSaveFilePath makes xUtils write the response body to this path and pass a File to
        // onSuccess.
        params2.setSaveFilePath(BASE_PATH + "code.rar");
        KLog.d("", params2.toString());
        x.http().get(params2, new Callback.ProgressCallback<File>() {


                    @Override
                    public void onSuccess(File result) {
                        KLog.d(result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        KLog.d(ex);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        KLog.d(cex);
                    }

                    @Override
                    public void onFinished() {
                        KLog.d("ssssss");
                    }

                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onStarted() {
                        KLog.d("onStarted");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        KLog.d(isDownloading);
                        KLog.d(current);
                        KLog.d(total);

                    }
                }
        );
    }

    //比较版本
    @SuppressLint("DefaultLocale")
    protected boolean compareVrsion() {
        KLog.d("Enter compareVrsion!");
        // Defaults to false, so a null bean or an empty poster list counts as a version mismatch.
        boolean flag = false;
        if (musicBgBean != null && musicBgBean.getPosterInfo().size() > 0) {
            KLog.d(musicBgBean.getPosterInfo().get(0).getPosterVersions());
            // Lower-cases and trims before comparing, so " 1.0.0 " still matches; a null version
            // string throws here.
            flag = musicBgBean.getPosterInfo().get(0).getPosterVersions().toLowerCase().trim().equals("1.0.0");
        }
        return flag;
    }
}
