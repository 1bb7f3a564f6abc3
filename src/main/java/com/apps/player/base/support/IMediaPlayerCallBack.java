package com.apps.player.base.support;

import com.apps.player.original.PlayerState;

/**
 * @Title IMediaPlayerCallBack
 * @Description 播放器回调基类
 */

public interface IMediaPlayerCallBack {

    /**
     * 缓冲进度
     * @param bufferRate
     */
    void onBufferRate(int bufferRate);


    /**
     * Sent by the player to the activity. BasePlayerActivity starts playback on onPrepared and
     * resizes the TextureView on size change.
     */
    void onBufferStart();

    void onBufferEnd();

    /**
     * 是否显示网络速度
     * @return
     */
    boolean showNetSpeed();

    /**
     * 准备完成
     */
    void onPrepared();

    /**
     * 宽高变化
     * @param width
     * @param height
     */
    void onVideoSizeChanged(int width, int height);

        /**
     * 更新播放器状态
     * @param playerState
     */
    void updatePlayerState(PlayerState playerState);

    /**
     * 音轨播放数据
     * @param trackIds
     */
    void onPreparedTrackReport(String trackIds);

    void onError(int what, Object extra);



    void onInfo(int what, int extra);


    void onBufferingUpdate(int percent);

    void onSeekComplete();


    void onCompletion();



    void updatePlayingOrPause(boolean playing);

    void updatePlayProgress(long position, long duration);
}
