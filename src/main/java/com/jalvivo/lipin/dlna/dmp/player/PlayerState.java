/*
 * Lists the states a media player can be in: idle, preparing, prepared, playing, paused, stopped,
 * completed, error and buffering.
 */
package com.jalvivo.lipin.dlna.dmp.player;

public enum PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    /**
     * {@link android.media.MediaPlayer#start()}
     */
    PLAYING,
    /**
     * {@link android.media.MediaPlayer#pause()}
     */
    PAUSED,
    /**
     * {@link android.media.MediaPlayer#stop()}
     */
    STOP,
    COMPLETED,
    ERROR,
    BUFFERING,
}
