/*
 * Builds the shared Retrofit client for the cast event server and hands out the
 * BuryingPointService proxy made from it. init must run on the singleton before
 * getBuryingPointRequest, because that method reads the static retrofit field that init fills.
 * Requests go through an OkHttp client that logs at BASIC level and adds a JSON Content-Type
 * header.
 */
package com.fennolor.fastscreen.tv.api;

import com.apps.airplay.api.HttpCommonInterceptor;
import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.App;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWorkManager {

    private static NetWorkManager mInstance;
    private static Retrofit retrofit;
    private static volatile BuryingPointService mBuryingPointRequest;

    // the cast event server: a setting (res/values/backend.xml)
    public static String HOST = App.appContext.getString(R.string.cast_event_host);
    private static final String TestHost = "http://test.micro.server.castvendor.example";


    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from each creating one.
     */
    public static NetWorkManager getInstance() {
        if (mInstance == null) {
            synchronized (NetWorkManager.class) {
                if (mInstance == null) {
                    mInstance = new NetWorkManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each call replaces the static retrofit; a BuryingPointService proxy already cached keeps
     * using the earlier one.
     */
    public void init() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        HttpCommonInterceptor headerInterceptor = new HttpCommonInterceptor.Builder()
                .addHeaderParams("Content-Type", "application/json")
                .build();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(headerInterceptor)//添加公共请求头拦截器
                .build();
        // HOST is read at this point, so changing it afterwards has no effect until init runs
        // again.
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(HOST)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//设置 RxJava2 作为回调
                .addConverterFactory(GsonConverterFactory.create())
                .build();

    }

    /**
     * The proxy is created once and cached in the volatile field; later calls return it without
     * touching retrofit.
     */
    public static BuryingPointService getBuryingPointRequest() {
        if (mBuryingPointRequest == null) {
            synchronized (BuryingPointService.class) {
                mBuryingPointRequest = retrofit.create(BuryingPointService.class);
            }
        }
        return mBuryingPointRequest;
    }
}
