/*
 * Wraps one Android MediaPlayer and mirrors its lifecycle in a PlayerState, which each call checks
 * before it drives the MediaPlayer. setPlaySourceAsync resets the player, sets the source and
 * starts asynchronous preparation. Nothing here sets PREPARED or COMPLETED; those states arrive
 * from outside through setPlayerState. startPlay, pausePlay, stopPlay, seekTo and the position
 * getters then act on that state, and exitPlayer releases the MediaPlayer for good.
 */
package com.jalvivo.lipin.dlna.dmp.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The player of the player screens: an Android MediaPlayer that keeps its PlayerState, so each
 * call acts only in a state that allows it. The screen sets its listeners on getPlayer(); a source
 * that cannot be set reaches the screen's OnErrorListener, as a failed preparation does.
 */
public class VideoPlayer implements ILMediaPlayer {
    /**
     * The listener last given to the MediaPlayer, kept so that setPlaySourceAsync can report a
     * source that throws to that same listener.
     */
    private MediaPlayer.OnErrorListener errorListener;
    /**
     * Subclassed only to capture the error listener on its way in; the MediaPlayer still receives
     * the listener as usual.
     */
    private final MediaPlayer player = new MediaPlayer() {
        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            errorListener = listener;
            super.setOnErrorListener(listener);
        }
    };
    /**
     * Volatile so that a state set from a callback thread is seen by calls on another thread
     * without locking.
     */
    private volatile PlayerState playerState = PlayerState.IDLE;

    public VideoPlayer(Context context) {
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    /**
     * The states in which the MediaPlayer holds a prepared source, so start, stop, seek, position
     * and duration are allowed.
     */
    private boolean isPrepared() {
        return playerState == PlayerState.PREPARED || playerState == PlayerState.PLAYING
                || playerState == PlayerState.PAUSED || playerState == PlayerState.COMPLETED;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        player.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setPlaySourceAsync(String source) {
        try {
            // reset first brings the MediaPlayer back to idle from any earlier source or error,
            // which setDataSource requires.
            player.reset();
            playerState = PlayerState.IDLE;
            player.setDataSource(source);
            player.prepareAsync();
            // PREPARING is set only after prepareAsync has returned, so a throw from either call
            // leaves the state at IDLE until the catch sets ERROR.
            playerState = PlayerState.PREPARING;
        } catch (Exception e) {
            playerState = PlayerState.ERROR;
            // Posted to the main looper, so the listener runs on the main thread after this call
            // has returned.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (errorListener != null) {
                    errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, ILMediaPlayer.Error.MEDIA_ERROR_IO);
                }
            });
        }
    }

    @Override
    public void startPlay() {
        // Prepared, playing, paused or completed start at once; any other state except STOP makes
        // the call do nothing.
        if (isPrepared()) {
            player.start();
            playerState = PlayerState.PLAYING;
        } else if (playerState == PlayerState.STOP) {
            // a stopped MediaPlayer plays again after a new preparation; onPrepared starts it
            player.prepareAsync();
            playerState = PlayerState.PREPARING;
        }
    }

    @Override
    public void pausePlay() {
        // Only a playing MediaPlayer is paused; every other state ignores the call.
        if (playerState == PlayerState.PLAYING) {
            player.pause();
            playerState = PlayerState.PAUSED;
        }
    }

    @Override
    public void stopPlay() {
        if (isPrepared()) {
            player.stop();
            playerState = PlayerState.STOP;
        }
    }

    @Override
    public void exitPlayer() {
        // A released MediaPlayer cannot be used again, and IDLE makes the state-checked calls skip
        // it from then on.
        player.release();
        playerState = PlayerState.IDLE;
    }

    @Override
    public void seekTo(int msec) {
        if (isPrepared()) {
            player.seekTo(msec);
        }
    }

    @Override
    public int getCurrentPosition() {
        // 0 stands for unknown while no source is prepared, and the MediaPlayer is not asked.
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return isPrepared() ? player.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        // Both must agree: the kept state rules out states where asking the MediaPlayer is not
        // allowed, and the MediaPlayer rules out a playback that has already ended on its own.
        return playerState == PlayerState.PLAYING && player.isPlaying();
    }

    @Override
    public void setAudioStreamType(int type) {
        player.setAudioStreamType(type);
    }
}
