/*
 * Names the audio, video and text track kinds, each holding its ExoPlayer track type constant,
 * returned by getTrackType.
 */
package com.apps.player.exo;

import com.google.android.exoplayer2.C;

public enum MediaTrackType {
    AUDIO(C.TRACK_TYPE_AUDIO),
    VIDEO(C.TRACK_TYPE_VIDEO),
    TEXT(C.TRACK_TYPE_TEXT);
    private int trackType;

    MediaTrackType(int type) {
        this.trackType = type;
    }

    public int getTrackType() {
        return trackType;
    }
}
