package com.fennolor.fastscreen.tv.request;

/**
 * The body of /FastCastEvent/startCast. timeKey (the time in milliseconds) signs the request
 * (HttpCommonInterceptor).
 */
public class StartCastRequest {
    private String timeKey;

    public void setTimeKey(String timeKey) {
        this.timeKey = timeKey;
    }
}
