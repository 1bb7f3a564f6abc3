/*
 * Activity base that runs the platform's own handling of each lifecycle step first, then forwards
 * the same step to an ActivityDelegate made on first use. The activity is also the delegate's
 * Callback. It only stores the view and presenter given through setView and setPresenter, and
 * returns them from getMvpView and getPresenter, so whoever builds them decides when they exist. A
 * subclass supplies the layout and the Callback's creation methods.
 */
package com.talsarex.fastcast.player.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talsarex.fastcast.player.activity.base.support.ActivityDelegate;
import com.talsarex.fastcast.player.activity.base.support.ActivityDelegateImpl;
import com.talsarex.fastcast.player.activity.base.support.Callback;

/**
 * Activity base that shows layoutResourceId() and builds, attaches and detaches its presenter and
 * view through an ActivityDelegate, as AbsBaseDialog does for dialogs.
 */
public abstract class AbsBaseActivity<V extends IBaseView, P extends AbsBasePresenter<V>> extends Activity implements Callback<V, P> {

    /**
     * Null until setView is called, and getMvpView returns it as is.
     */
    private V view;
    private P presenter;
    private ActivityDelegate<V, P> mvpDelegate;

    /**
     * Lazy, so whichever lifecycle method runs first creates the delegate, and every later call
     * reuses it.
     */
    private ActivityDelegate<V, P> getMvpDelegate() {
        if (null == mvpDelegate) {
            mvpDelegate = new ActivityDelegateImpl<>(this);
        }
        return mvpDelegate;
    }

    public abstract int layoutResourceId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the delegate's onCreate, so it is in place when that
        // runs.
        setContentView(layoutResourceId());
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMvpDelegate().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMvpDelegate().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getMvpDelegate().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getMvpDelegate().onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getMvpDelegate().onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setView(V view) {
        this.view = view;
    }
}
