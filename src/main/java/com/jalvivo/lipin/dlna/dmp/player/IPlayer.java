/*
 * Callback types through which a player tells its owner that it is prepared, what its video size
 * is, and each change of its state; nothing here drives the player.
 */
package com.jalvivo.lipin.dlna.dmp.player;

/**
 * A player seen through its listeners: prepared, video size, and each change of its state
 * (1 idle, 2 buffering, 3 ready, 4 ended) with whether it is to play when ready.
 */
public interface IPlayer {

    interface OnPreparedListener {
        void onPrepared(IPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IPlayer mp, int width, int height, int sar_num, float sar_den, float degree);
    }

    interface OnEventListener {
        void OnEvent(IPlayer mp, boolean ready, int state);
    }
}
