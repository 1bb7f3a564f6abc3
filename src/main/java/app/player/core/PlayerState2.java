package app.player.core;

/**
 * Possible states of the player.
 */
public enum PlayerState2 {
    /**
     * Initial state of a new observable, and the state set on release.
     */
    IDLE,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    STOP,
    COMPLETED,
    ERROR,
    BUFFERING
}
