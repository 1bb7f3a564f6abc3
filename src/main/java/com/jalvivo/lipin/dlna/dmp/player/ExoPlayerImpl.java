/*
 * Puts the IPlayer interface on top of a SimpleExoPlayer. Two listeners turn ExoPlayer's events
 * into the IPlayer callbacks: the state listener reports preparation and every state change, and
 * the video listener reports size changes. Playback follows setDataSource, then prepareAsync, then
 * waiting for onPrepared, then start. reset returns the player to a state where that sequence can
 * run again, and release ends it. The preparing flag is the one piece of shared state, and it
 * links prepareAsync, reset and the state listener.
 */
package com.jalvivo.lipin.dlna.dmp.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

/**
 * IPlayer on ExoPlayer: the source is a URI, prepared asynchronously; its states are ExoPlayer's
 * (Player.STATE_IDLE 1 to STATE_ENDED 4). Use it on the thread that made it.
 */
@SuppressWarnings("deprecation")
public class ExoPlayerImpl implements IPlayer {
    private final SimpleExoPlayer player;
    private OnPreparedListener onPreparedListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnEventListener onEventListener;
    /**
     * True from prepareAsync until the first STATE_READY, so onPrepared fires once for each
     * preparation and not after later rebuffering or seeks.
     */
    private boolean preparing;

    public ExoPlayerImpl(Context context) {
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (preparing && playbackState == Player.STATE_READY) {
                    preparing = false;
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(ExoPlayerImpl.this);
                    }
                }
                if (onEventListener != null) {
                    // Every state change is passed on, including the READY that has just fired
                    // onPrepared.
                    onEventListener.OnEvent(ExoPlayerImpl.this, playWhenReady, playbackState);
                }
            }
        });
        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                if (onVideoSizeChangedListener != null) {
                    // Passes 1 as the fourth argument and moves the rotation to the end, in the
                    // order the IPlayer listener expects.
                    onVideoSizeChangedListener.onVideoSizeChanged(ExoPlayerImpl.this, width, height, 1,
                            pixelWidthHeightRatio, unappliedRotationDegrees);
                }
            }
        });
    }

    public void setDataSource(Context context, Uri uri) {
        // Only sets the item. Nothing loads until prepareAsync. The context parameter is not used.
        player.setMediaItem(MediaItem.fromUri(uri));
    }

    /** The player's volume; ExoPlayer plays at most at full volume (1). */
    public void setSonicVolume(float volume) {
        player.setVolume(volume);
    }

    public void setLooping(boolean looping) {
        // REPEAT_MODE_ONE repeats the current item without end.
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    public void setSurface(Surface surface) {
        player.setVideoSurface(surface);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnEventListener(OnEventListener listener) {
        onEventListener = listener;
    }

    public void prepareAsync() {
        // Sets the flag before prepare(), so the READY that prepare() leads to is seen as the end
        // of preparation.
        preparing = true;
        player.prepare();
    }

    public void start() {
        // Playback begins as soon as the player is ready. Called before preparation finishes, it
        // starts once preparation completes.
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        // ExoPlayer reports true only while it is ready, wants to play and is not suppressed, so
        // buffering reads as not playing.
        return player.isPlaying();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /** In milliseconds, 0 while unknown. */
    public long getDuration() {
        long duration = player.getDuration();
        // ExoPlayer gives C.TIME_UNSET until the media's length is known.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    /** Back to no source, ready for setDataSource and prepareAsync. */
    public void reset() {
        // Clears the flag first, so a READY left over from the old source cannot fire onPrepared.
        preparing = false;
        // stop(true) also drops the media item, which is why setDataSource is needed again.
        player.stop(true);
    }

    public void release() {
        // After release the player cannot be used, and a new ExoPlayerImpl is needed.
        player.release();
    }
}
