/*
 * Keeps no state of its own: every step reads and writes through the wrapped Callback, so two
 * ProxyCallbacks on one Callback see the same presenter and view.
 */
package com.talsarex.fastcast.player.activity.base.support;

import com.talsarex.fastcast.player.activity.base.AbsBasePresenter;
import com.talsarex.fastcast.player.activity.base.IBaseView;

/**
 * Runs the creation steps of a Callback for its delegates: the presenter and view are made once
 * and stored back, then the view is attached to the presenter.
 */
public class ProxyCallback<V extends IBaseView, P extends AbsBasePresenter<V>> {

    private Callback<V, P> callback;

    public ProxyCallback(Callback<V, P> callback) {
        this.callback = callback;
    }

    /**
     * Stores back even a reused presenter, so repeated calls return the same instance.
     */
    public P createPresenter() {
        P presenter = callback.getPresenter();
        if (presenter == null) {
            presenter = callback.createPresenter();
        }
        callback.setPresenter(presenter);
        return presenter;
    }

    public V createView() {
        V view = callback.getMvpView();
        if (view == null) {
            view = callback.createView();
        }
        callback.setView(view);
        return view;
    }

    /**
     * Needs a presenter already held by the callback, such as after createPresenter, or this
     * throws NullPointerException; the view passed is null if createView has not run.
     */
    public void attachView() {
        callback.getPresenter().attachView(callback.getMvpView());
    }

    public void detachView() {
        callback.getPresenter().detachView();
    }
}
