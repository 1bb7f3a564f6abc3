package com.apps.player.base.support;

import com.apps.player.IMediaPlayer;

/**
 * Implemented by BasePlayerActivity and wrapped by ProxyCallBack.
 */
public interface CallBack<M extends IMediaPlayer> {

    /**
     * 创建播放器
     * @return
     */
    M createPlayer();

    /**
     * 获取播放器
     * @return
     */
    M getPlayer();

    /**
     * 设置播放器
     * @param player
     */
    void setPlayer(M player);
}
