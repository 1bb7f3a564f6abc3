/*
 * Dialog base class that drives a presenter and view pair through the dialog's lifecycle. It
 * lazily builds an ActivityDelegateImpl around itself as the Callback, so a subclass supplies only
 * createPresenter and createView. onCreate, onStart and onStop forward to the delegate after the
 * framework call. dismiss forwards onDestroy.
 */
package com.talsarex.fastcast.player.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talsarex.fastcast.player.activity.base.support.ActivityDelegate;
import com.talsarex.fastcast.player.activity.base.support.ActivityDelegateImpl;
import com.talsarex.fastcast.player.activity.base.support.Callback;

public abstract class AbsBaseDialog<V extends IBaseView, P extends AbsBasePresenter<V>> extends Dialog implements Callback<V, P> {

    private V view;
    private P presenter;
    private ActivityDelegate<V, P> mvpDelegate;

    private ActivityDelegate<V, P> getMvpDelegate() {

        // Created on first use, so any lifecycle call can come first and still find the delegate.
        if (null == mvpDelegate) {
            mvpDelegate = new ActivityDelegateImpl<>(this);
        }
        return mvpDelegate;
    }

    public AbsBaseDialog(Context context) {
        super(context);
    }

    public AbsBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AbsBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {

        super.dismiss();
        // Runs after super.dismiss(), so the delegate's teardown follows the dialog leaving the
        // screen.
        getMvpDelegate().onDestroy();
    }

    @Override
    public V getMvpView() {
        return view;
    }

    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {

        super.onStart();
        getMvpDelegate().onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
        getMvpDelegate().onStop();
    }

    @Override
    public void setPresenter(P presenter) {
        // Stored here for getPresenter to return; this class itself never assigns it.
        this.presenter = presenter;
    }

    @Override
    public void setView(V view) {
        this.view = view;
    }
}
