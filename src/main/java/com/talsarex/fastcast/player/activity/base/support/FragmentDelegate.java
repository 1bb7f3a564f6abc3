/*
 * Declares the fragment callbacks in lifecycle order, from onAttach to onDetach, none of which
 * returns anything; an implementation decides what each one does.
 */
package com.talsarex.fastcast.player.activity.base.support;

import android.content.Context;
import android.os.Bundle;

import com.talsarex.fastcast.player.activity.base.AbsBasePresenter;
import com.talsarex.fastcast.player.activity.base.IBaseView;

/**
 * Lifecycle hooks forwarded from a fragment host.
 */
public interface FragmentDelegate<V extends IBaseView, P extends AbsBasePresenter<V>> {

    void onAttach(Context context);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    /**
     * Comes before onDestroy, when only the fragment's view is torn down.
     */
    void onDestroyView();

    void onDestroy();

    void onDetach();
}
