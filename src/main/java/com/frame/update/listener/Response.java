/*
 * Carries a request's outcome as either an error text or a typed result.
 */
package com.frame.update.listener;

/**
 * The outcome of a request.
 */
public interface Response<T> {
    void onError(String err);

    void onSuccess(T result);
}
