/*
 * Implemented by AbstractMediaPlayerControl, whose implementation only records each report for the
 * AVTransport queries.
 */
package com.jalvivo.lipin.dlna.dmr.action;

/**
 * What a player screen reports back to the renderer: its play state, position and duration (in
 * milliseconds), the end of the media and errors.
 */
public interface MediaListener {
    void start();

    void pause();

    void stop();

    void endOfMedia();

    void positionChanged(int position);

    void durationChanged(int duration);

    void playError();
}
