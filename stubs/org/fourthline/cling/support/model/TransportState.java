package org.fourthline.cling.support.model;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): the UPnP AVTransport states. */
public enum TransportState {
    STOPPED, PLAYING, TRANSITIONING, PAUSED_PLAYBACK, PAUSED_RECORDING, RECORDING, NO_MEDIA_PRESENT
}
