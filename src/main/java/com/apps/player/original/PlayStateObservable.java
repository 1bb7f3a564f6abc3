/*
 * Holds the current PlayerState and notifies every registered observer on each set, even when the
 * value is unchanged.
 */
package com.apps.player.original;

import java.util.Observable;

public class PlayStateObservable extends Observable {
    private PlayerState playerState = PlayerState.IDLE;

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
        setChanged();
        notifyObservers();
    }
}
