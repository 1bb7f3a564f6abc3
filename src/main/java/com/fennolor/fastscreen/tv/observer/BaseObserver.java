/*
 * Gives RxJava's four observer callbacks empty bodies, so a subclass overrides only what it needs,
 * usually onNext. Errors are logged with their stack trace and are not passed on.
 */
package com.fennolor.fastscreen.tv.observer;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer of a backend report: a subclass takes the answer in onNext; a failure is logged.
 */
public abstract class BaseObserver<T> implements Observer<T> {
    private static final String TAG = "BaseObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "request failed", e);
    }

    @Override
    public void onComplete() {
    }
}
