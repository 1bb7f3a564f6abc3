/*
 * An EventBus message holding one flag, fixed when it is built and read back with isPlay.
 */
package com.apps.airplay.eventbus;

/** Posted on EventBus when a session's playback stops (false); the AirPlay screens close on it. */
public class AlacIsPlayEvent {
    private final boolean play;

    public AlacIsPlayEvent(boolean play) {
        this.play = play;
    }

    public boolean isPlay() {
        return play;
    }
}
