/*
 * Chooses a working server from the address list returned by H.getIps. serverDetection reorders
 * the list so the last saved address is tried first, then probes each address plus api/test.json
 * in turn through OkHttp. Each probe result goes to mResponse, which moves to the next address on
 * failure, and on success saves that address in shared preferences and reports it to the
 * ServerCallback. The list position lives in the callback's requestNum, which chooseIp increments
 * after reading, so the address just probed is always at requestNum - 1.
 */
package com.frame.ip;

import android.content.Context;
import android.text.TextUtils;

import com.frame.H;
import com.frame.IPManger;
import com.frame.common.utils.LogUtil;
import com.frame.http.OkHttpUtils;
import com.frame.update.listener.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 选择服务器的管理类
 */
public class IPMangerImpl implements IPManger {
    /**
     * volatile, together with the double-checked lock in registerInstance, makes other threads see
     * a fully built instance.
     */
    private static volatile IPMangerImpl instance = null;
    private static final Object lock = new Object();
    /**
     * Preference key for the last working address, stored in the preferences file named after the
     * package.
     */
    private final String NORMAL_URL = "normal_url";
    private String mBestIP;
    private ServerCallback mServerCallback;
    Response<String> mResponse = new Response<String>() {
        @Override
        public void onError(String err) {
            // chooseIp already incremented requestNum, so requestNum - 1 is the address that just
            // failed.
            LogUtil.v(mList.get(mServerCallback.requestNum - 1) + " 请求失败");
            // Example with three addresses: after the third probe fails, requestNum is 3, which is
            // not below 3, so the saved address is cleared and onFailure(-1) is reported.
            if (mServerCallback.requestNum < mList.size()) {
                chooseIp();
            } else {
                setBestIP("");
                mServerCallback.onFailure(-1);
            }

        }

        @Override
        public void onSuccess(String result) {
            // The address that answered is saved, so the next init moves it to the front of the
            // list.
            setBestIP(mList.get(mServerCallback.requestNum - 1));
            LogUtil.v(mList.get(mServerCallback.requestNum - 1) + "---请求成功");
            mServerCallback.onSuccess(getBestIP());
        }
    };
    private List<String> mList;

    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new IPMangerImpl();
                }
            }
        }
        // Registers the instance with H on every call, even when the instance already existed.
        H.Ext.setIpManger(instance);
    }

    private IPMangerImpl() {
        mList = new ArrayList<>();
    }

    public void init(List<String> ips) {
        mList.clear();
        mList.addAll(ips);
        // The empty default means no address has been saved yet.
        mBestIP = H.app().getSharedPreferences(H.app().getPackageName(), Context.MODE_PRIVATE).getString(NORMAL_URL, "");
        // Moving the saved address to index 0 makes it the first probe; a saved address that is no
        // longer in the list is dropped from memory.
        if (mList.contains(mBestIP)) {
            mList.remove(mBestIP);
            mList.add(0, mBestIP);
        } else {
            mBestIP = "";
        }

    }

    @Override
    public String getBestIP() {
        // Falls back to preferences when the in-memory value is empty, for example after init
        // cleared it.
        if (TextUtils.isEmpty(mBestIP)) {
            mBestIP = H.app().getSharedPreferences(H.app().getPackageName(), Context.MODE_PRIVATE).getString(NORMAL_URL, "");
        }
        return mBestIP;
    }

    private void setBestIP(String ip) {

        // Refreshes mBestIP first so the comparison sees the stored value, and the preference is
        // written only when the address changes.
        mBestIP = getBestIP();
        if (!ip.equals(mBestIP)) {
            mBestIP = ip;
            H.app().getSharedPreferences(H.app().getPackageName(), Context.MODE_PRIVATE).edit().putString(NORMAL_URL, ip).apply();
        }
    }

    private void chooseIp() {
        LogUtil.v("准备请求服务器：" + mList.get(mServerCallback.requestNum));
        // Post-increment reads the address at requestNum, then advances the counter before the
        // call starts; the address must end with a slash, because path is appended with none.
        probeServer(mList.get(mServerCallback.requestNum++) + path);
    }

    private final static String path = "api/test.json";

    /**
     * 开启异步线程访问网络
     */
    private void probeServer(final String urlPath) {
        OkHttpClient mOkHttpClient = OkHttpUtils.getInstance().getOkHttpClient();
        Request request = new Request.Builder().url(urlPath).build();
        mOkHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mResponse.onError(urlPath + "网络更新请求异常");
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        // A non-success status counts as a failure and moves on to the next
                        // address, just like a network error.
                        if (response == null || !response.isSuccessful()) {
                            mResponse.onError(urlPath + "网络更新请求异常");
                        } else {
                            mResponse.onSuccess(response.body().string());
                        }
                    }
                });

    }


    @Override
    public synchronized void serverDetection(ServerCallback serverCallback) {
        // Addresses are reloaded on every detection, so changes from H.getIps take effect and the
        // saved best address is moved to the front.
        init(H.getIps());
        // Probing starts at this callback's current requestNum, so a callback whose counter is 0
        // begins at the front of the list.
        mServerCallback = serverCallback;
        // An empty address list is rejected with an exception before any probe starts.
        if (mList == null || mList.size() == 0) {
            throw new NullPointerException("你大爷的，你没设置网络地址,请添加： H.Ext.init(this,list) 在 APP#onCreate()");
        }
        chooseIp();
    }
}
