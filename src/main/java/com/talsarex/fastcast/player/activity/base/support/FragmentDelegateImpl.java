/*
 * Fragment counterpart of ActivityDelegateImpl, wrapping the Callback in a ProxyCallback. onCreate
 * calls createPresenter, createView and attachView in that order. Both onDestroy and onDetach call
 * detachView. The other hooks do nothing.
 */
package com.talsarex.fastcast.player.activity.base.support;

import android.content.Context;
import android.os.Bundle;

import com.talsarex.fastcast.player.activity.base.AbsBasePresenter;
import com.talsarex.fastcast.player.activity.base.IBaseView;

public class FragmentDelegateImpl<V extends IBaseView, P extends AbsBasePresenter<V>> implements FragmentDelegate<V, P> {

    private ProxyCallback<V, P> proxyCallback;
    public FragmentDelegateImpl(Callback<V, P> callback) {

        this.proxyCallback = new ProxyCallback<>(callback);
    }

    @Override
    public void onAttach(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        proxyCallback.createPresenter();
        proxyCallback.createView();
        proxyCallback.attachView();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onDestroy() {
        proxyCallback.detachView();
    }

    @Override
    public void onDetach() {
        // Runs in addition to the call in onDestroy, so detachView can be invoked twice in one
        // fragment lifecycle.
        proxyCallback.detachView();
    }
}
