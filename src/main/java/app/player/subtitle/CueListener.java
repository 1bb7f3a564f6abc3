/*
 * Receives subtitle cues; ExoMediaPlayer delivers them through its mainHandler.
 */
package app.player.subtitle;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

public interface CueListener {
    void onCues(List<Cue> cues);
}
