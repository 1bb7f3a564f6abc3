/*
 * Player lifecycle states published through PlayStateObservable, which starts at IDLE.
 */
package com.apps.player.original;

public enum PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    STOP,
    COMPLETED,
    ERROR,
    BUFFERING,
}
