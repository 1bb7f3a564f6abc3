/*
 * Gives screens a context field they fill with setContext, two abstract set-up steps for their
 * views and data, and a CompositeDisposable that is emptied in onDestroy.
 */
package com.fennolor.fastscreen.tv.activity;

import android.app.Activity;
import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's screens: the screen's context, its two set-up steps, and the subscriptions
 * that end with it.
 */
public abstract class AppBaseActivity extends Activity {
    /**
     * Null until setContext is called; nothing sets it automatically.
     */
    protected Context context;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void setContext(Context context) {
        this.context = context;
    }

    /** Looks up the views of the content view. */
    protected abstract void initViews();

    /** Fills the views with their data. */
    protected abstract void initData();

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // clear disposes the subscriptions but keeps the container usable, unlike dispose.
        disposables.clear();
        super.onDestroy();
    }
}
