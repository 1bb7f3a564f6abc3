package com.frame.ip;

/** Pending (issue 3). */
public interface ServerCallback {
    void onSuccess(String ip);

    void onFailure(int errCode);
}
