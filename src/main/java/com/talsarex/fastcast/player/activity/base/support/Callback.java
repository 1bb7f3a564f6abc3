/*
 * Contract a screen implements so a delegate can build, store and fetch its presenter and view
 * through matching create, set and get methods.
 */
package com.talsarex.fastcast.player.activity.base.support;

import com.talsarex.fastcast.player.activity.base.AbsBasePresenter;
import com.talsarex.fastcast.player.activity.base.IBaseView;

public interface Callback<V extends IBaseView, P extends AbsBasePresenter<V>> {

    /**
     * 返回view.
     * @return
     */
    V getMvpView();

    /**
     * 返回p.
     * @return
     */
    P getPresenter();

    P createPresenter();

    V createView();

    void setPresenter(P presenter);

    void setView(V view);
}
