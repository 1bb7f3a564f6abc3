/*
 * Gets the result of a server detection: onSuccess with the address that answered, or onFailure
 * with an error code.
 */
package com.frame.ip;

/**
 * The result of a server detection. requestNum counts the servers asked so far.
 */
public abstract class ServerCallback {
    int requestNum = 0;

    public abstract void onSuccess(String ip);

    public abstract void onFailure(int errCode);
}
