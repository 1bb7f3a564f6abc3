/*
 * Lifecycle delegate that turns activity-style callbacks into calls on a ProxyCallback wrapping
 * the given Callback. Only onCreate and onDestroy do work. onCreate calls createPresenter,
 * createView and attachView in that order, and onDestroy calls detachView. The other hooks are
 * empty.
 */
package com.talsarex.fastcast.player.activity.base.support;

import android.content.Intent;
import android.os.Bundle;

import com.talsarex.fastcast.player.activity.base.AbsBasePresenter;
import com.talsarex.fastcast.player.activity.base.IBaseView;

public class ActivityDelegateImpl<V extends IBaseView, P extends AbsBasePresenter<V>> implements ActivityDelegate<V, P> {

    private ProxyCallback<V, P> proxyCallback;

    public ActivityDelegateImpl(Callback<V, P> callback) {

        this.proxyCallback = new ProxyCallback<>(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // attachView is called last, after both the presenter and view are requested.
        proxyCallback.createPresenter();
        proxyCallback.createView();
        proxyCallback.attachView();
    }

    @Override
    public void onDestroy() {
        proxyCallback.detachView();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
