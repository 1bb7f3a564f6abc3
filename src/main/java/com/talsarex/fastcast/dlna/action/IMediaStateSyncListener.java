/*
 * Callbacks through which a player reports start, pause, stop, duration, position and end of
 * media.
 */
package com.talsarex.fastcast.dlna.action;

public interface IMediaStateSyncListener {
    void start();

    void pause();

    void stop();

    void durationChanged(int duration);

    void positionChanged(int currentPosition);

    void endOfMedia();
}
