/*
 * Wraps the Android MediaPlayer behind IMediaPlayer, playing a URL with optional headers onto a
 * TextureView surface. Player work runs on a dedicated HandlerThread created by prepare(). The
 * player is created on that thread, so its listener callbacks also arrive there, and their results
 * are re-posted through a main-thread Handler to the single IMediaPlayerCallBack. The first
 * available surface texture triggers prepare(). setDataSource must come before it, and start,
 * pause, seekTo and reStart assume prepare() has created the media handler. State changes go
 * through a PlayStateObservable whose observer forwards them to the callback, and two
 * self-rescheduling runnables report progress and network speed until they are removed.
 */
package com.apps.player.original;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;

import com.apps.player.IMediaPlayer;
import com.apps.player.base.support.IMediaPlayerCallBack;
import com.apps.player.exo.MediaTrackType;
import com.apps.player.utils.LogUtils;
import com.apps.player.utils.NetworkUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能 : 基于系统 MediaPlayer 的播放器实现
 */
public class SystemMediaPlayer
        implements TextureView.SurfaceTextureListener

        , MediaPlayer.OnPreparedListener

        , MediaPlayer.OnCompletionListener

        , MediaPlayer.OnBufferingUpdateListener

        , MediaPlayer.OnSeekCompleteListener

        , MediaPlayer.OnErrorListener

        , MediaPlayer.OnInfoListener

        , MediaPlayer.OnVideoSizeChangedListener


        , IMediaPlayer {

    /**
     * Application context, kept for the whole player lifetime; only the network-speed sampling
     * reads it.
     */
    Context mContext;

    /**
     * Last surface built from the texture; prepare() attaches it to each new player, and it
     * outlives the player when the texture is destroyed.
     */
    private Surface savedSurface;

    /**
     * Holds the URL and header map; set by setDataSource and read by prepare() and onPrepared.
     */
    private MediaPlayerDataSource mediaPlayerDataSource;
    /**
     * Created and configured on the media thread, and set to null by release or when the texture
     * is destroyed; every posted task checks it because it can vanish between posting and running.
     */
    private MediaPlayer mediaPlayer;
    private final PlayStateObservable playStateObservable;

    public SystemMediaPlayer(Context context) {
        this.mContext = context.getApplicationContext();
        playStateObservable = new PlayStateObservable();
        // The observer runs on whichever thread changed the state. The playing flag is re-posted
        // to the main handler, but updatePlayerState is called directly on that thread, for
        // example the media thread for start and pause.
        playStateObservable.addObserver((observable, arg) -> {
            boolean isPlaying = ((PlayStateObservable) observable).getPlayerState() == PlayerState.PLAYING;
            if (mediaPlayerCallBack != null) {
                handler.post(() -> mediaPlayerCallBack.updatePlayingOrPause(isPlaying));
                mediaPlayerCallBack.updatePlayerState(((PlayStateObservable) observable).getPlayerState());
            }
        });
    }

    @Override
    public TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        return this;
    }

    @Override
    public void changeAudioTrack(MediaTrackType trackType, int index) {

    }

    @Override
    public Map<String, List<Object>> getAudioTrack() {
        return new HashMap<>();
    }

    @Override
    public long getCurrentPosition() {
        // Without a player both position and duration read as 0, and the progress loop reports
        // these zeros as they are.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        // Asks the framework player directly rather than the observable state, so it is false
        // after release or texture destruction.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // The callback is checked inside the task because it can be cleared before the task runs
        // on the main thread.
        handler.post(() -> {
            if (mediaPlayerCallBack != null) {
                mediaPlayerCallBack.onBufferingUpdate(percent);
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playStateObservable.setPlayerState(PlayerState.COMPLETED);
        // Stops the progress loop so no further positions are reported; the callback hears of
        // completion on the main thread after the COMPLETED state has been published.
        handler.removeCallbacks(playProgressRunnable);
        handler.post(
                () -> {
                    if (mediaPlayerCallBack != null) {
                        mediaPlayerCallBack.onCompletion();
                    }
                });
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        handler.post(() -> {
            if (mediaPlayerCallBack != null) {
                mediaPlayerCallBack.onError(what, extra);
            }
        });
        // Returning true marks the error as handled, so the framework does not also call
        // onCompletion.
        return true;
    }

    /**
     * The first two mirror the framework codes so they can serve as case labels in onInfo; 703 is
     * matched as a raw value.
     */
    public static final int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;
    public static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // With no callback nothing is posted.
        if (mediaPlayerCallBack == null) {
            return false;
        }
        handler.post(() -> {
            if (mediaPlayerCallBack == null) {
                return;
            }

            switch (what) {
                case MEDIA_INFO_BUFFERING_START:
                    // Buffering start only informs the callback. Sampling starts on the bandwidth
                    // code through showNetSpeed, and buffering end stops it.
                    if (mediaPlayerCallBack.showNetSpeed()) {
                        mediaPlayerCallBack.onBufferStart();
                    }
                    break;
                case MEDIA_INFO_BUFFERING_END:
                    if (mediaPlayerCallBack.showNetSpeed()) {
                        mediaPlayerCallBack.onBufferEnd();
                        handler.removeCallbacks(netSpeedRunnable);
                    }
                    break;
                case MEDIA_INFO_NETWORK_BANDWIDTH:
                    if (mediaPlayerCallBack.showNetSpeed()) {
                        showNetSpeed();
                    }
                    break;
                default:
                    // Every other code passes through unchanged.
                    mediaPlayerCallBack.onInfo(what, extra);
                    break;
            }
        });
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // PREPARED is published on the callback thread before the main-thread task runs.
        playStateObservable.setPlayerState(PlayerState.PREPARED);
        handler.post(
                () -> {
                    if (mediaPlayerCallBack != null) {
                        mediaPlayerCallBack.onPrepared();
                        // String concatenation turns a null URL into the text "null" rather than
                        // throwing.
                        mediaPlayerCallBack.onPreparedTrackReport("" + mediaPlayerDataSource.getCurrentUrl());
                        if (mediaPlayerCallBack.showNetSpeed()) {
                            mediaPlayerCallBack.onBufferEnd();
                            handler.removeCallbacks(netSpeedRunnable);
                        }
                        // Any running progress loop is replaced by one that starts now, so
                        // preparing twice does not double the reports.
                        handler.removeCallbacks(playProgressRunnable);
                        handler.post(playProgressRunnable);
                    }
                });
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        handler.post(
                () -> {
                    if (mediaPlayerCallBack != null) {
                        mediaPlayerCallBack.onSeekComplete();
                    }
                });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The first texture triggers prepare(), which picks up savedSurface. If an earlier texture
        // was destroyed, mediaPlayer is null again, so the new texture prepares a fresh player
        // from the same data source.
        final Surface surface = new Surface(surfaceTexture);
        savedSurface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        } else {
            prepare();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player is released on the calling thread rather than the media thread, and the
            // thread itself stays up; a later prepare() or release() quits it.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Returning false leaves releasing the SurfaceTexture to the app rather than to the
        // TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(
            SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        handler.post(
                () -> {
                    if (mediaPlayerCallBack != null) {
                        mediaPlayerCallBack.onVideoSizeChanged(width, height);
                    }
                });
    }

    @Override
    public void pause() {
        // Needs prepare() to have run, since mMediaHandler is created there.
        mMediaHandler.post(
                () -> {
                    // The player is gone once the surface is destroyed or release ran.
                    if (mediaPlayer == null) {
                        return;
                    }
                    mediaPlayer.pause();
                    playStateObservable.setPlayerState(PlayerState.PAUSED);
                });
    }

    @Override
    public void prepare() {
        // Each prepare tears down the previous player and starts a fresh media thread. The saved
        // surface, cleared by release, is kept for the new player.
        Surface surface = savedSurface;
        release();
        savedSurface = surface;
        // A named looper thread; the MediaPlayer created on it delivers its listener callbacks on
        // this looper.
        mMediaHandlerThread = new HandlerThread("Media_Player");
        mMediaHandlerThread.start();
        mMediaHandler = new Handler(mMediaHandlerThread.getLooper());
        mMediaHandler.post(
                () -> {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setLooping(false);
                        mediaPlayer.setOnPreparedListener(this);
                        mediaPlayer.setOnCompletionListener(this);
                        mediaPlayer.setOnBufferingUpdateListener(this);
                        mediaPlayer.setScreenOnWhilePlaying(true);
                        mediaPlayer.setOnSeekCompleteListener(this);
                        mediaPlayer.setOnErrorListener(this);
                        mediaPlayer.setOnInfoListener(this);
                        mediaPlayer.setOnVideoSizeChangedListener(this);
                        // setDataSource(String, Map) is hidden, so it is called through reflection to pass the headers
                        Method method = MediaPlayer.class.getDeclaredMethod(
                                "setDataSource",
                                String.class, Map.class);
                        // headerMap comes from setDataSource(source, headers); a data source must
                        // be set before prepare().
                        method.invoke(mediaPlayer, mediaPlayerDataSource.getCurrentUrl().toString(), mediaPlayerDataSource.headerMap);
                        // Preparation is asynchronous: onPrepared fires later on this thread,
                        // while the surface is attached right away.
                        mediaPlayer.prepareAsync();
                        if (savedSurface != null) {
                            mediaPlayer.setSurface(savedSurface);
                        }
                        playStateObservable.setPlayerState(PlayerState.PREPARING);
                    } catch (Exception e) {
                        // Any failure in this block, such as a missing data source or a rejected
                        // URL, is only printed, and PREPARING is then not published.
                        e.printStackTrace();
                    }
                });

    }

    @Override
    public void reStart(String source) {
        // Needs prepare() to have run. Without a live player the new source is ignored entirely,
        // not even stored.
        mMediaHandler.post(
                () -> {
                    if (mediaPlayer == null) {
                        return;
                    }
                    try {
                        // reset() returns the player to idle so setDataSource is allowed again.
                        // This path sends no headers. The source is kept for the track report and
                        // a later prepare.
                        setDataSource(source);
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(source);
                        mediaPlayer.prepareAsync();
                        playStateObservable.setPlayerState(PlayerState.PREPARING);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
    }

    @Override
    public void release() {
        // Without a player (not created yet, or released with the destroyed surface) the media
        // thread is quit, which drops its queued tasks, and the main-thread loops stop.
        if (mMediaHandlerThread != null && mediaPlayer == null) {
            // mMediaHandlerThread and mMediaHandler keep their values here, so tasks posted to
            // them afterwards are dropped by the stopped looper.
            mMediaHandlerThread.quit();
            handler.removeCallbacksAndMessages(null);
        }
        if (mMediaHandler != null && mMediaHandlerThread != null && mediaPlayer != null) {
            // The constructor's observer stays, so a player prepared again still reports its
            // state.
            playStateObservable.setPlayerState(PlayerState.IDLE);
            // Local copies let the posted task release this exact player and thread even though
            // the fields are cleared right after posting.
            HandlerThread handlerThread = mMediaHandlerThread;
            MediaPlayer mediaPlayer = this.mediaPlayer;

            savedSurface = null;
            mMediaHandler.post(
                    () -> {
                        mediaPlayer.setSurface(null);
                        mediaPlayer.release();
                        handlerThread.quit();
                    });
            this.mediaPlayer = null;
            // A second release then finds no thread, and cannot quit it before the task above.
            mMediaHandlerThread = null;
            // Removes every pending main-thread task, including both report loops.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void seekTo(long time) {
        mMediaHandler.post(
                () -> {
                    if (mediaPlayer == null) {
                        return;
                    }
                    try {
                        // MediaPlayer takes an int millisecond position, so the long is narrowed;
                        // values above Integer.MAX_VALUE (about 24.8 days) wrap.
                        mediaPlayer.seekTo((int) time);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                });
    }

    @Override
    public void setDataSource(String source) {
        // Only replaces the stored source; it takes effect at the next prepare().
        mediaPlayerDataSource = new MediaPlayerDataSource(source);
    }

    @Override
    public void setDataSource(String source, String headers) {
        // The header string is handed to MediaPlayerDataSource, whose headerMap prepare() passes
        // to the hidden setDataSource.
        mediaPlayerDataSource = new MediaPlayerDataSource(source, headers);
    }

    @Override
    public void setMediaPlayerCallBack(IMediaPlayerCallBack mediaPlayerCallBack) {
        // May be null; every use checks it, including inside posted tasks.
        this.mediaPlayerCallBack = mediaPlayerCallBack;
    }

    @Override
    public void setSpeed(float speed) {
        // Applied on the media thread, once the player is created; before prepare() it is dropped.
        if (mMediaHandler == null) {
            return;
        }

        mMediaHandler.post(
                () -> {
                    if (mediaPlayer != null) {
                        PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                        playbackParams.setSpeed(speed);
                        mediaPlayer.setPlaybackParams(playbackParams);
                    }
                });
    }

    @Override
    public void setSurface(Surface surface) {
        // Runs on the calling thread and does not update savedSurface, so a later prepare()
        // attaches the texture's surface instead; before a player exists it does nothing.
        if (mediaPlayer != null && surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setVolume(float left, float right) {
        // As with setSpeed, a volume set before prepare() is dropped, not stored.
        if (mMediaHandler == null) {
            return;
        }

        mMediaHandler.post(
                () -> {
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(left, right);
                    }
                });
    }

    @Override
    public void showNetSpeed() {
        LogUtils.d("showNetSpeed: " + (mediaPlayerCallBack != null && mediaPlayerCallBack.showNetSpeed()));
        // Reports buffering start and restarts sampling 500 ms later; removing first means
        // repeated calls reset the delay instead of stacking loops.
        if (mediaPlayerCallBack != null && mediaPlayerCallBack.showNetSpeed()) {
            mediaPlayerCallBack.onBufferStart();
            handler.removeCallbacks(netSpeedRunnable);
            handler.postDelayed(netSpeedRunnable, 500);
        }
    }

    @Override
    public void start() {
        // Needs prepare(). On the media thread it starts playback, then restarts the progress loop
        // on the main handler from there.
        mMediaHandler.post(
                () -> {
                    if (mediaPlayer == null) {
                        return;
                    }
                    mediaPlayer.start();
                    playStateObservable.setPlayerState(PlayerState.PLAYING);
                    handler.removeCallbacks(playProgressRunnable);
                    handler.post(playProgressRunnable);
                });
    }

    @Override
    public void stop() {
        // The screen can stop before its surface is ready, when no prepare() has run yet.
        if (mMediaHandler == null) {
            return;
        }
        mMediaHandler.post(
                () -> {
                    if (mediaPlayer == null) {
                        return;
                    }
                    mediaPlayer.stop();
                    playStateObservable.setPlayerState(PlayerState.STOP);
                });
        // The progress loop stops at once on the calling thread, before the posted stop has run.
        handler.removeCallbacks(playProgressRunnable);
    }

    /**
     * Timing for the report loops: net speed is sampled every 2 s, and progress is reported every
     * 1 s, or every 0.5 s within PLAY_END_DURATION (4 s) of the end.
     */
    public static final long NET_SPEED_DELAY_MILLIS = 2000L;
    public static final long PROGRESS_DELAY_MILLIS_DEFAULT = 1000L;
    public static final long PROGRESS_DELAY_MILLIS_OTHER = 500L;
    public static final long PLAY_END_DURATION = 4000L;
    private IMediaPlayerCallBack mediaPlayerCallBack;
    /**
     * A Handler built with no arguments binds to the looper of the constructing thread, so the
     * player must be constructed on a looper thread; all posted callbacks run there.
     */
    private final Handler handler = new Handler();
    private final Runnable netSpeedRunnable =
            new Runnable() {
                @Override
                public void run() {
                    // Speed is sampled on the main thread and narrowed to int. The loop repeats
                    // every NET_SPEED_DELAY_MILLIS until buffering end, onPrepared or release
                    // removes it.
                    long netSpeed = NetworkUtils.getNetSpeed(mContext);
                    if (mediaPlayerCallBack != null) {
                        mediaPlayerCallBack.onBufferRate((int) netSpeed);
                    }
                    handler.postDelayed(this, NET_SPEED_DELAY_MILLIS);
                }
            };
    private final Runnable playProgressRunnable =
            new Runnable() {
                @Override
                public void run() {
                    long currentPosition = getCurrentPosition();
                    long currentDuration = getDuration();
                    if (mediaPlayerCallBack != null) {
                        mediaPlayerCallBack.updatePlayProgress(currentPosition, currentDuration);
                    }

                    // Example: duration 60000 and position 57000 differ by 3000, which is under
                    // 4000, so the next report comes in 500 ms; at position 10000 it comes in 1000
                    // ms. With no player both read 0, so polling runs every 500 ms until
                    // completion, stop or release removes it.
                    handler.postDelayed(
                            this,
                            Math.abs(currentDuration - currentPosition) < PLAY_END_DURATION
                                    ? PROGRESS_DELAY_MILLIS_OTHER
                                    : PROGRESS_DELAY_MILLIS_DEFAULT);
                }
            };

    /**
     * Both are created by prepare() and stay null until then, so every call that posts to
     * mMediaHandler without a null check needs a prior prepare().
     */
    private HandlerThread mMediaHandlerThread;
    private Handler mMediaHandler;
}
