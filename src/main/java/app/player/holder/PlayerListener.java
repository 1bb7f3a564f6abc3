/*
 * Callbacks a player uses to report state, progress, buffering, network speed, video size,
 * completion and errors. The player queries showNetSpeed to decide whether to show buffering and
 * network speed.
 */
package app.player.holder;

import app.player.core.PlayerState2;

public interface PlayerListener {
    void updatePlayingOrPause(boolean isPlaying);

    void updatePlayProgress(long current, long duration);

    void updatePlayerState(PlayerState2 state);

    void onCompletion();

    void onPrepared();

    void onVideoSizeChanged(int width, int height);

    boolean showNetSpeed();

    void onInfo(int what, int extra);

    void onError(int what, Object message);

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onBufferStart();

    void onBufferEnd();

    void onBufferRate(int rate);

    void onPreparedTrackReport(String url);

}
