package com.talsarex.fastcast.player.activity.base.support;

import android.content.Intent;
import android.os.Bundle;

import com.talsarex.fastcast.player.activity.base.AbsBasePresenter;
import com.talsarex.fastcast.player.activity.base.IBaseView;

/**
 * Lifecycle hooks forwarded from a host. ActivityDelegateImpl acts only on onCreate and onDestroy,
 * and the other hooks are empty.
 */
public interface ActivityDelegate<V extends IBaseView, P extends AbsBasePresenter<V>> {

    /**
     * activity oncreate.
     *
     * @param savedInstanceState
     */
    void onCreate(Bundle savedInstanceState);


    /**
     * activity onDestroy.
     */
    void onDestroy();

    /**
     * activity onStart.
     */
    void onStart();

    /**
     * activity onStop.
     */
    void onStop();

    /**
     * activity onPause.
     */
    void onPause();

    /**
     * activity onResume.
     */
    void onResume();

    /**
     * activity onNewIntent.
     *
     * @param intent
     */
    void onNewIntent(Intent intent);
}
