package com.fennolor.fastscreen.tv.request;

/**
 * The body of /FastCastEvent/exitCast. timeKey (the time in milliseconds) signs the request
 * (HttpCommonInterceptor).
 */
public class ExitCastRequest {
    private String timeKey;

    public void setTimeKey(String timeKey) {
        this.timeKey = timeKey;
    }
}
