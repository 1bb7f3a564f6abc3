/*
 * Wraps a CallBack and adds createPlayer logic that reuses the player it already holds and only
 * otherwise asks the wrapped callback to build one.
 */
package com.apps.player.base.support;

import com.apps.player.IMediaPlayer;

public class ProxyCallBack<M extends IMediaPlayer> implements CallBack<M> {

    private CallBack<M> callBack;

    public ProxyCallBack(CallBack<M> callBack) {
        this.callBack = callBack;
    }

    @Override
    public M createPlayer() {
        M iMediaPlayer = callBack.getPlayer();
        // Reuse first, then create; BasePlayerActivity with no PlayerType annotation and the
        // default createPlayer reaches the throw below.
        if (iMediaPlayer == null) {
            iMediaPlayer = callBack.createPlayer();
        }
        if (iMediaPlayer == null) {
            throw new NullPointerException("mediaPlayer 不能够为空!");
        }
        // Stores the result back so later getPlayer calls on either object return it.
        callBack.setPlayer(iMediaPlayer);
        return iMediaPlayer;
    }

    @Override
    public M getPlayer() {
        return callBack.getPlayer();
    }

    @Override
    public void setPlayer(M player) {
        callBack.setPlayer(player);
    }
}
