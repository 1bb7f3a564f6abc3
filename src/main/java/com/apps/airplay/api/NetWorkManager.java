/*
 * Keeps the Retrofit setup for the event-reporting API in static state. init() builds an OkHttp
 * client with a BASIC logging interceptor followed by HttpCommonInterceptor, plus a Retrofit with
 * RxJava2 and Gson adapters. getBuryingPointRequest() creates the service proxy from that Retrofit
 * and caches it. init() has to run before the first getBuryingPointRequest(), because retrofit is
 * assigned only there. A cached proxy stays bound to the Retrofit that existed when it was made.
 */
package com.apps.airplay.api;

import com.apps.airplay.R;
import com.structure.androidlib.frame.activity.AbstractBaseApplication;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWorkManager {
    /**
     * Read from resources when the class loads, so AbstractBaseApplication.appContext must already
     * be set by then.
     */
    public static final String HOST = AbstractBaseApplication.appContext.getString(R.string.cast_event_host);
    private static final String TestHost = "http://test.micro.server.vendor.example";

    private static volatile BuryingPointService mBuryingPointRequest;

    private static NetWorkManager mInstance;

    private static Retrofit retrofit;

    public static BuryingPointService getBuryingPointRequest() {
        if (mBuryingPointRequest == null) {
            synchronized (BuryingPointService.class) {
                mBuryingPointRequest = retrofit.create(BuryingPointService.class);
            }
        }
        return mBuryingPointRequest;
    }

    public static NetWorkManager getInstance() {
        if (null == mInstance) {
            synchronized (NetWorkManager.class) {
                if (null == mInstance) {
                    mInstance = new NetWorkManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Every call builds a new client and Retrofit instance, and the base URL is always HOST (the
     * setting cast_event_host).
     */
    public void init() {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        //自定义一个interceptor,并添加到okhttpclient中
        HttpCommonInterceptor httpCommonInterceptor = new HttpCommonInterceptor.Builder()
                //添加公共参数
                .addHeaderParams("Content-Type", "application/json")
                .build();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)//log打印拦截器
                .addInterceptor(httpCommonInterceptor)//添加公共参数拦截器
                .build();

        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(HOST)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

    }

}
