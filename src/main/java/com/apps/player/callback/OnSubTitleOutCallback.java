/*
 * Receives the list of subtitle cues the player currently shows, each time it changes.
 */
package com.apps.player.callback;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

public interface OnSubTitleOutCallback {
    void onCues(List<Cue> cues);
}
