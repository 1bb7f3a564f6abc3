package com.fennolor.fastscreen.tv.observer;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer that logs errors; subclasses handle what they need, mostly onNext.
 */
public class BaseObserver<T> implements Observer<T> {
    private static final String TAG = BaseObserver.class.getSimpleName();

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, String.valueOf(e));
    }

    @Override
    public void onComplete() {
    }
}
