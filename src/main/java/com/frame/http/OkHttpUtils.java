/*
 * Shares one OkHttpClient across the library, so every request uses the same pool and the same
 * timeouts.
 */
package com.frame.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the library.
 */
public class OkHttpUtils {
    private static final OkHttpUtils instance = new OkHttpUtils();
    /**
     * Allows 10 s to connect and 30 s between reads. The read limit applies to each read, not to
     * the whole download.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static OkHttpUtils getInstance() {
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
