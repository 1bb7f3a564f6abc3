package com.fennolor.fastscreen.tv.request;

/**
 * The body of /FastCastEvent/appLaunch. timeKey (the time in milliseconds) signs the request
 * (HttpCommonInterceptor).
 */
public class AppLaunchRequest {
    private String timeKey;

    public void setTimeKey(String timeKey) {
        this.timeKey = timeKey;
    }
}
