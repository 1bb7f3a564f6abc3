/*
 * Holds the player state, starting at IDLE, and notifies every observer on each setState, even
 * when the value is unchanged.
 */
package app.player.core;

import java.util.Observable;

public class PlayerStateObservable extends Observable {

    private PlayerState2 state;

    public PlayerStateObservable() {
        state = PlayerState2.IDLE;
    }

    public PlayerState2 getState() {
        return state;
    }

    public void setState(PlayerState2 state) {
        this.state = state;
        setChanged();
        notifyObservers();
    }
}
