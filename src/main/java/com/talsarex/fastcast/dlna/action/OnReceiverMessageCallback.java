/*
 * Receives the commands a remote client sends to the player: play, pause, stop, a new URI with its
 * metadata and media kind, and a seek in seconds. Mute and volume each have a setter and a getter,
 * with volume as an unsigned two-byte UPnP integer.
 */
package com.talsarex.fastcast.dlna.action;

import org.fourthline.cling.model.types.UnsignedIntegerTwoBytes;

/**
 * 接收服务消息，用于接受客户端的消息然后改变状态
 */
public interface OnReceiverMessageCallback {

    /**
     * 播放视频
     *
     * @param currentURI 视频的url
     */
    void play(String currentURI);

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 接收到了播放URL的消息
     */
    void receivePlayURIMessage(MediaType mediaType, String currentURI, String currentURIMetaData);

    /**
     * 定位到某个时间
     *
     * @param second 等待定位的时间，单位s
     */
    void seek(int second);

    /**
     * 静音改变
     */
    void setMute(boolean mute);

    boolean getMute();

    /**
     * 声音大小
     */
    void setVolume(UnsignedIntegerTwoBytes volume);

    UnsignedIntegerTwoBytes getVolume();

}
