package com.apps.airplay.api;

import f.h0.a_2;
import f.x;

import retrofit2.adapter.rxjava2.g_2;
import retrofit2.m;

/**
 * init() must run before getBuryingPointRequest, which reads the static retrofit field that only
 * init() sets.
 */
public class NetWorkManager {
    public static final String HOST = "https://cn.micro.server.vendor.example";
    private static final String TestHost = "http://test.micro.server.vendor.example";

    private static volatile BuryingPointService mBuryingPointRequest;

    private static NetWorkManager mInstance;

    private static m retrofit;

    /**
     * The service is created once and cached. A later init() replaces retrofit, but the cached
     * service keeps the instance it was created from.
     */
    public static BuryingPointService getBuryingPointRequest() {
        if (mBuryingPointRequest == null) {
            synchronized (BuryingPointService.class) {
                mBuryingPointRequest = retrofit.d(BuryingPointService.class);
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
     * Every call builds a new client and Retrofit instance, and the base URL is always HOST.
     */
    public void init() {
        a_2 logInterceptor = new a_2();
        logInterceptor.c(a_2.a_3.BASIC);
        //自定义一个interceptor,并添加到okhttpclient中
        HttpCommonInterceptor httpCommonInterceptor = new HttpCommonInterceptor.Builder()
                //添加公共参数
                .addHeaderParams("Content-Type", "application/json")
                .build();
        x client = new x.b_2()
                .a(logInterceptor)//log打印拦截器
                .a(httpCommonInterceptor)//添加公共参数拦截器
                .b();

        retrofit = new m.b_2()
                .g(client)
                .c(HOST)
                .a(g_2.d())
                .b(retrofit2.p.a.a_2.d())
                .e();

    }

}
