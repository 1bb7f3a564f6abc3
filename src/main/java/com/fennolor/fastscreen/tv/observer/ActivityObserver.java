/*
 * Observer that keeps BaseObserver's onSubscribe handling and also registers each subscription's
 * Disposable with the given activity through addDisposable. The activity must be non-null by the
 * time subscription happens.
 */
package com.fennolor.fastscreen.tv.observer;

import com.fennolor.fastscreen.tv.activity.AppBaseActivity;

import io.reactivex.disposables.Disposable;

public class ActivityObserver<T> extends BaseObserver<T> {
    private AppBaseActivity mActivity;

    public ActivityObserver(AppBaseActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
        mActivity.addDisposable(d);
    }
}
