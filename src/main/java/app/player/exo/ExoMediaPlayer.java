/*
 * Adapts ExoPlayer to the Player2 interface. The player runs on its own HandlerThread, and events
 * go to a PlayerListener and a CueListener through mainHandler. Control calls (start, pause,
 * seekTo, setSpeed, stop, loadSource) post work to the player-thread handler and return at once;
 * they do nothing until prepare has first created that handler. A TextureView surface becoming
 * available calls prepare when no player exists, and prepare loads the url given to setDataSource.
 * State changes go into a PlayerStateObservable whose observer pushes them to the listener, while
 * two self-rescheduling tasks report playback progress and network speed.
 */
package app.player.exo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import app.player.Player2;
import app.player.core.DataSource2;
import app.player.core.PlayerState2;
import app.player.core.PlayerStateObservable;
import app.player.holder.PlayerListener;
import app.player.subtitle.CueListener;
import app.player.util.PlayerLog;
import app.player.util.TrafficMonitor;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.List;
import java.util.Observer;

public class ExoMediaPlayer implements Player2, Player.EventListener, VideoListener, TextureView.SurfaceTextureListener, TextOutput {

    private SimpleExoPlayer player;
    /**
     * Holds the application context, so keeping this object does not keep an activity alive.
     */
    Context context;
    private DataSource2 dataSource;
    private final PlayerStateObservable stateHolder;
    private PlayerListener playerListener;
    /**
     * Bound to the looper of the thread that constructs this object; listener callbacks are posted
     * here and netSpeedTask runs here.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Wraps the TextureView's SurfaceTexture; prepare keeps it across the rebuild, and release
     * clears it.
     */
    private Surface surface;
    private CueListener cueListener;
    /**
     * Runs on playerThread; every player mutation and progressTask go through it. It stays null
     * until the first prepare.
     */
    private Handler handler;
    private HandlerThread playerThread;
    /**
     * Kept as a field so that prepare can add it again after release has deleted all observers.
     */
    private final Observer stateObserver;

    public ExoMediaPlayer(Context context) {
        this.context = context.getApplicationContext();
        stateHolder = new PlayerStateObservable();
        // updatePlayerState is called directly on whatever thread changed the state, while
        // updatePlayingOrPause is posted. isPlaying is computed before posting, so the posted
        // value belongs to this change and not to a later one.
        stateObserver = (observable, arg) -> {
            if (null != playerListener) {
                final PlayerStateObservable stateObservable = (PlayerStateObservable) observable;
                PlayerLog.logDebug("ExoMediaPlayer: " + stateObservable.getState());
                final boolean isPlaying = stateObservable.getState() == PlayerState2.PLAYING;
                playerListener.updatePlayerState(stateObservable.getState());
                mainHandler.post(() -> {
                    if (null != playerListener) {
                        playerListener.updatePlayingOrPause(isPlaying);
                    }
                });
            }
        };
        stateHolder.addObserver(stateObserver);
    }

    /**
     * A new factory is built for each media source; HTTP requests carry a user agent derived from
     * the app and the "ExoPlayerSDK" name.
     */
    private DataSource.Factory createDataSourceFactory() {
        String userAgent = Util.getUserAgent(context, "ExoPlayerSDK");
        return new DefaultDataSourceFactory(context, new DefaultHttpDataSourceFactory(userAgent));
    }

    private MediaSource createMediaSource(Uri uri, String overrideExtension) {
        // Type comes from the URI path when overrideExtension is null; an unknown type throws,
        // which prepare and loadSource catch, print and report to the listener.
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        PlayerLog.logDebug("createMediaSource: " + type);
        DataSource.Factory dataSourceFactory = createDataSourceFactory();
        // For example, a path ending in .m3u8 infers TYPE_HLS and .mpd infers TYPE_DASH, while a
        // plain .mp4 falls to TYPE_OTHER and is played progressively.
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        if (null != cueListener) {
            mainHandler.post(() -> cueListener.onCues(cues));
        }
    }

    /**
     * The state observer also posts updatePlayingOrPause on each state change, so the listener can
     * receive the same value more than once.
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        mainHandler.post(() -> {
            if (null != playerListener) {
                playerListener.updatePlayingOrPause(isPlaying);
            }
        });
    }

    /**
     * Returns 0 when no player exists; progressTask calls it on the player thread.
     */
    private int getBufferedPercent() {
        if (null != player) {
            return player.getBufferedPercentage();
        }
        return 0;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Stops the progress ticks and delays onCompletion by one second; release drops the delayed
     * call if it is still pending.
     */
    public void handleCompletion() {
        stateHolder.setState(PlayerState2.COMPLETED);
        handler.removeCallbacks(progressTask);
        mainHandler.postDelayed(() -> {
            if (null != playerListener) {
                playerListener.onCompletion();
            }
        }, 1000);
    }

    /**
     * Reached only from a READY report while the state is PREPARING, so it runs once per prepare
     * or loadSource. On the main looper it reports onPrepared and, when net speed is shown, ends
     * the buffer indicator. It then restarts the single progress chain on the player thread.
     */
    public void handlePrepared() {
        Log.e("wjj", "onPrepared: ");
        stateHolder.setState(PlayerState2.PREPARED);
        mainHandler.post(() -> {
            if (playerListener != null) {
                playerListener.onPrepared();
                if (playerListener.showNetSpeed()) {
                    playerListener.onBufferEnd();
                    mainHandler.removeCallbacks(netSpeedTask);
                }
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
            }
        });
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        reportError(error.type, error.getCause().getMessage());
    }

    /**
     * Posting puts errors from the player-thread catch blocks on the same looper as the other
     * listener callbacks.
     */
    private void reportError(int type, String message) {
        mainHandler.post(() -> {
            if (playerListener != null) {
                playerListener.onError(type, message);
            }
        });
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    public void prepare() {
        // Each prepare tears down the previous player and thread first, then builds a fresh
        // thread. The surface stays, and the state observer that release removes is added again.
        Surface keptSurface = surface;
        release();
        surface = keptSurface;
        stateHolder.addObserver(stateObserver);
        playerThread = new HandlerThread("Exo_Player");
        playerThread.start();
        handler = new Handler(playerThread.getLooper());
        // The player is built inside this task, so ExoPlayer binds to the player thread's looper
        // and its callbacks to this class arrive there.
        handler.post(() -> {
            try {
                player = new SimpleExoPlayer.Builder(context).build();
                // The activity reads position and duration from the main thread (D-pad seek);
                // ExoPlayer 2.14 throws on that by default.
                player.setThrowsWhenUsingWrongThread(false);
                player.addTextOutput(this);
                player.addListener(this);
                player.addVideoListener(this);
                // Needs setDataSource first; otherwise the exception is caught, printed and reported
                // to the listener as an error.
                final MediaSource mediaSource = createMediaSource(Uri.parse(dataSource.getCurrentUrl().toString()), null);
                player.prepare(mediaSource);
                // The surface is still null if prepare ran before the texture existed;
                // onSurfaceTextureAvailable attaches it later.
                if (surface != null) {
                    player.setVideoSurface(surface);
                }
                // handlePrepared runs only on a READY report seen while the state is PREPARING.
                stateHolder.setState(PlayerState2.PREPARING);
            } catch (Exception e) {
                e.printStackTrace();
                reportError(ExoPlaybackException.TYPE_UNEXPECTED, e.getMessage());
            }
        });
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        PlayerLog.logDebug("onPlayerStateChanged: " + playWhenReady + ", playbackState = " + playbackState);
        // ENDED triggers completion, BUFFERING starts the network-speed display, and IDLE records
        // IDLE and shows buffer start. READY ends buffering only when playWhenReady is true, and
        // it triggers handlePrepared only on the first READY after a prepare. For example, a first
        // READY with playWhenReady false just runs handlePrepared.
        switch (playbackState) {
            case Player.STATE_READY:
                if (playWhenReady) {
                    mainHandler.post(() -> {
                        if (playerListener != null) {
                            playerListener.onBufferEnd();
                        }
                    });
                    mainHandler.removeCallbacks(netSpeedTask);
                    // Runs on every READY report while playing, including after a rebuffer, so a
                    // speed set earlier is reset to 1.0 each time.
                    setSpeed(1.0f);
                    if (playerListener != null) {
                        // Called directly on this thread, not posted.
                        playerListener.onPreparedTrackReport(dataSource.getCurrentUrl() + "");
                    }
                }
                if (stateHolder.getState() == PlayerState2.PREPARING) {
                    handlePrepared();
                }
                break;
            case Player.STATE_ENDED:
                handleCompletion();
                break;
            case Player.STATE_BUFFERING:
                showNetSpeed();
                break;
            case Player.STATE_IDLE:
                stateHolder.setState(PlayerState2.IDLE);
                if (playerListener != null && playerListener.showNetSpeed()) {
                    mainHandler.post(() -> playerListener.onBufferStart());
                }
                break;
        }
    }

    @Override
    public void onVideoSizeChanged(final int width, final int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Only width and height are forwarded; rotation and pixel ratio are dropped.
        mainHandler.post(() -> {
            if (playerListener != null) {
                playerListener.onVideoSizeChanged(width, height);
            }
        });
    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void loadSource(String url) {
        // Until prepare has created the player thread, only the url is kept for it.
        setDataSource(url);
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            try {
                // stop(true) drops the old source; the state passes through STOP to PREPARING, so
                // the next READY triggers handlePrepared again.
                player.stop(true);
                stateHolder.setState(PlayerState2.STOP);
                handler.removeCallbacks(progressTask);
                // Set again inside the task, so that when loadSource is called quickly in
                // succession, dataSource always names the url the player is loading at that
                // moment.
                setDataSource(url);
                final MediaSource mediaSource = createMediaSource(Uri.parse(url), null);
                player.prepare(mediaSource);
                stateHolder.setState(PlayerState2.PREPARING);
            } catch (Exception e) {
                e.printStackTrace();
                reportError(ExoPlaybackException.TYPE_UNEXPECTED, e.getMessage());
            }
        });
    }

    @Override
    public void setEventListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    @Override
    public void setSubtitleListener(CueListener listener) {
        this.cueListener = listener;
    }

    @Override
    public long getCurrentPosition() {
        // Copying the field to a local means a release that clears the field between the check and
        // the call cannot cause a null dereference here.
        SimpleExoPlayer player = this.player;
        if (null != player) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        SimpleExoPlayer player = this.player;
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // Follows the tracked state rather than ExoPlayer, so it turns true once start's task
        // runs, even while still buffering.
        return stateHolder.getState() == PlayerState2.PLAYING;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // When no player exists, prepare keeps this surface and attaches it after building, so the
        // first available texture is what starts preparation.
        this.surface = new Surface(surface);
        SimpleExoPlayer player = this.player;
        if (player != null) {
            player.setVideoSurface(this.surface);
        } else {
            prepare();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        SimpleExoPlayer player = this.player;
        if (player != null) {
            // The handler and thread stay alive here; the next available texture calls prepare,
            // which quits them and builds fresh ones.
            player.release();
            this.player = null;
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void pause() {
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            // release may have cleared the player while this task was queued.
            if (null == player) {
                return;
            }
            player.setPlayWhenReady(false);
            // progressTask keeps running while paused.
            stateHolder.setState(PlayerState2.PAUSED);
        });
    }

    @Override
    public void release() {
        // The thread is torn down even when its player is not built yet.
        if (handler == null || playerThread == null) {
            return;
        }
        // IDLE is set while the observer is still attached; after that all observers are removed,
        // and prepare adds stateObserver back.
        stateHolder.setState(PlayerState2.IDLE);
        stateHolder.deleteObservers();
        // Captured because the fields are cleared right after posting, but the queued task must
        // still release this player and quit this thread.
        final HandlerThread finalPlayThread = playerThread;
        final SimpleExoPlayer finalPlayer = player;
        surface = null;
        handler.post(() -> {
            if (finalPlayer != null) {
                finalPlayer.removeListener(this);
                finalPlayer.setVideoSurface(null);
                finalPlayer.release();
            }
            // Quitting happens last, so the release above still runs on the thread's own looper.
            finalPlayThread.quit();
        });
        player = null;
        playerThread = null;

        // Drops every pending main-looper task, including netSpeedTask and a delayed onCompletion.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void seekTo(long time) {
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            // release may have cleared the player while this task was queued.
            if (null == player) {
                return;
            }
            try {
                // Clamps to two seconds before the end: with a duration of 60000, a seek to 59500
                // goes to 58000, while a seek to 10000 is unchanged. An IllegalStateException is
                // only printed, not reported to the listener.
                player.seekTo(Math.min(time, player.getDuration() - 2 * 1000));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void setDataSource(String url) {
        // Only stores the url; prepare and onPreparedTrackReport read it later.
        dataSource = new DataSource2(url);
    }

    @Override
    public void setSpeed(float speed) {
        if (handler == null) {
            return;
        }
        // Applied on the player thread, after the player is built.
        handler.post(() -> {
            if (null != player) {
                PlaybackParameters playbackParameters = new PlaybackParameters(speed);
                player.setPlaybackParameters(playbackParameters);
            }
        });
    }

    @Override
    public void showNetSpeed() {
        // Acts only when the listener opts in. Removing netSpeedTask before reposting it keeps a
        // single chain running even when buffering is reported repeatedly; the first sample comes
        // after 500 ms.
        if (playerListener != null && playerListener.showNetSpeed()) {
            mainHandler.post(() -> playerListener.onBufferStart());
            mainHandler.removeCallbacks(netSpeedTask);
            mainHandler.postDelayed(netSpeedTask, 500);
        }
    }

    @Override
    public void start() {
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            // release may have cleared the player while this task was queued.
            if (null == player) {
                return;
            }
            player.setPlayWhenReady(true);
            stateHolder.setState(PlayerState2.PLAYING);
            // Removing the task before posting it keeps a single progress chain running when start
            // is called repeatedly.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        });
    }

    @Override
    public void stop() {
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            if (null != player) {
                // Unlike loadSource's stop(true), this keeps the current source.
                player.stop();
            }
            stateHolder.setState(PlayerState2.STOP);
        });
        // Runs on the calling thread at once, dropping queued progress ticks without waiting for
        // the posted stop.
        handler.removeCallbacks(progressTask);
    }

    /**
     * Runs on mainHandler and repeats every 2000 ms until a READY-while-playing report,
     * handlePrepared, a restart in showNetSpeed or release removes it. The speed is truncated to
     * int for the listener.
     */
    private final Runnable netSpeedTask = new Runnable() {
        @Override
        public void run() {
            long netSpeed = TrafficMonitor.getNetSpeed(context);
            PlayerLog.logDebug("run: " + netSpeed);
            if (playerListener != null) {
                playerListener.onBufferRate((int) netSpeed);
            }
            mainHandler.postDelayed(this, 2000);
        }
    };
    /**
     * Runs on the player thread and reschedules itself until completion, stop, loadSource or the
     * thread quitting ends it. For example, with a duration of 120000 and a position of 117000 the
     * gap is 3000, under 4000, so it ticks every 500 ms; at position 60000 it ticks every 1000 ms.
     * With no player both values are 0, which also gives 500 ms.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            final long currentPosition = getCurrentPosition();
            final long duration = getDuration();
            final int bufferedPercent = getBufferedPercent();
            mainHandler.post(() -> {
                if (null != playerListener) {
                    playerListener.updatePlayProgress(currentPosition, duration);
                    playerListener.onBufferingUpdate(bufferedPercent);
                }
            });
            long delay = 1000;
            if (Math.abs(duration - currentPosition) < 4000) {
                delay = 500;
            }
            handler.postDelayed(this, delay);
        }
    };


    @Override
    public TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        return this;
    }
}
