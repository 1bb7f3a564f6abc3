/*
 * Labels media as video, audio or none, each with a fixed integer code returned by getMediaType.
 */
package com.apps.player.exo;

public enum PlayerMediaType {
    VIDEO(1),
    AUDIO(2),
    NULL(0);
    private int mediaType;

    PlayerMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }
}
