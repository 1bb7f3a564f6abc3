/*
 * Holds at most one view, so getView returns null before attachView, after detachView, and after
 * attachView(null).
 */
package com.talsarex.fastcast.player.activity.base;

/**
 * Presenter base: holds its view from attachView until detachView.
 */
public abstract class AbsBasePresenter<V extends IBaseView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}
