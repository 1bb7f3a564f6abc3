/*
 * Wraps an ExoPlayer behind IMediaPlayer, running the player on its own HandlerThread and posting
 * most client callbacks to a handler bound to the thread that created this object. Calls such as
 * start, pause, seekTo and setSpeed are posted to the media thread and check there for a live
 * player. The player's state, error, size and cue events arrive on that thread and are forwarded
 * through IMediaPlayerCallBack or OnSubTitleOutCallback. A PlayStateObservable holds the shared
 * play state, which drives isPlaying, the speed reset and the one-time onPrepared. setDataSource
 * must run before prepare, which tears down any earlier player, builds a new thread and player,
 * and applies the surface saved from the TextureView. Two self-reposting runnables report play
 * progress from the media thread and network speed while buffering.
 */
package com.apps.player.exo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.apps.player.IMediaPlayer;
import com.apps.player.base.support.IMediaPlayerCallBack;
import com.apps.player.callback.OnSubTitleOutCallback;
import com.apps.player.original.MediaPlayerDataSource;
import com.apps.player.original.PlayStateObservable;
import com.apps.player.original.PlayerState;
import com.apps.player.utils.LogUtils;
import com.apps.player.utils.NetworkUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExoMediaPlayer implements IMediaPlayer, Player.EventListener, VideoListener,
        TextureView.SurfaceTextureListener, TextOutput {

    /**
     * Holds the application context, which outlives any single screen; it feeds the user agent,
     * the player builder and the speed sampling.
     */
    Context mContext;
    /**
     * Built on the media thread in prepare and set to null by release and by
     * onSurfaceTextureDestroyed, so each posted task checks it again when it runs.
     */
    private SimpleExoPlayer exoPlayer;
    private MediaPlayerDataSource mediaPlayerDataSource;
    /**
     * Each prepare starts a new thread named Exo_Player; release quits it after releasing its
     * player.
     */
    private HandlerThread mMediaHandlerThread;
    private Handler mMediaHandler;
    private IMediaPlayerCallBack mediaPlayerCallBack;
    /**
     * Shared play state, set by the posted tasks and by onPlayerStateChanged; isPlaying reads it,
     * and the READY branch uses it to find the first READY after a prepare.
     */
    private final PlayStateObservable playStateObservable;
    /**
     * Progress tick period while more than PLAY_END_DURATION remains; PROGRESS_DELAY_MILLIS_OTHER
     * is used closer to the end.
     */
    public static final long PROGRESS_DELAY_MILLIS_DEFAULT = 1000L;
    public static final long PROGRESS_DELAY_MILLIS_OTHER = 500L;
    /**
     * Period between network speed samples; the first sample after buffering starts comes after a
     * quarter of it, 500 ms.
     */
    public static final long NET_SPEED_DELAY_MILLIS = 2000L;
    /**
     * Created with no looper argument, so it is bound to the thread that constructs this object;
     * client callbacks and the speed polling run there.
     */
    private final Handler handler = new Handler();
    public static final long PLAY_END_DURATION = 4000L;
    /**
     * Last surface from the TextureView, applied to each player that prepare builds.
     */
    private Surface savedSurface;
    private OnSubTitleOutCallback onSubTitleOutCallback;

    public ExoMediaPlayer(Context context) {
        this.mContext = context.getApplicationContext();
        this.playStateObservable = new PlayStateObservable();
        // On each state change, calls updatePlayerState on the thread that set the state, then
        // posts updatePlayingOrPause to handler, true only for PLAYING.
        playStateObservable.addObserver((o, arg) -> {
            if (mediaPlayerCallBack != null) {
                PlayStateObservable playStateObservable = (PlayStateObservable) o;
                LogUtils.d("ExoMediaPlayer: " + playStateObservable.getPlayerState());
                boolean isPlaying = playStateObservable.getPlayerState() == PlayerState.PLAYING;
                mediaPlayerCallBack.updatePlayerState(playStateObservable.getPlayerState());
                handler.post(() -> {
                    if (mediaPlayerCallBack != null)
                        mediaPlayerCallBack.updatePlayingOrPause(isPlaying);
                });
            }
        });
    }

    /**
     * Builds a fresh factory per source; DefaultDataSourceFactory serves file, asset and content
     * URIs itself and passes http and https to the HTTP factory carrying the ExoPlayerSDK user
     * agent.
     */
    private DataSource.Factory buildDataSourceFactory() {
        String userAgent = Util.getUserAgent(mContext, "ExoPlayerSDK");
        return new DefaultDataSourceFactory(mContext, new DefaultHttpDataSourceFactory(userAgent));
    }

    private MediaSource createMediaSource(Uri contentUri, String overrideExtension) {
        // With no override extension the type is inferred from the URI path: a path ending in
        // .m3u8 gives TYPE_HLS, .mpd gives TYPE_DASH, and an unrecognised ending gives TYPE_OTHER,
        // which plays progressively.
        int type = Util.inferContentType(contentUri, overrideExtension);
        LogUtils.d("createMediaSource: " + type);
        DataSource.Factory dataSourceFactory = buildDataSourceFactory();
        switch (type) {
            case C.TYPE_DASH:
                return
                        new DashMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);
            case C.TYPE_SS:
                return
                        new SsMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);
            case C.TYPE_HLS:
                return
                        new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);
            case C.TYPE_OTHER:
                return
                        new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);
            default: {
                // prepare and reStart catch this and print it, so the state is not moved to
                // PREPARING.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    @Override
    public void changeAudioTrack(MediaTrackType trackType, int index) {
        if (exoPlayer == null) return;
        mMediaHandler.post(() -> {
            if (exoPlayer == null) return;
            TrackSelector trackSelector = exoPlayer.getTrackSelector();
            if (trackSelector instanceof DefaultTrackSelector) {
                DefaultTrackSelector defaultTrackSelector = (DefaultTrackSelector) trackSelector;
                // Null until tracks have been selected for the current media, so calls made
                // earlier change nothing.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = defaultTrackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo == null) return;
                int rendererCount = mappedTrackInfo.getRendererCount();
                for (int i = 0; i < rendererCount; i++) {
                    if (mappedTrackInfo.getRendererType(i) == (trackType == MediaTrackType.AUDIO ?
                            C.TRACK_TYPE_AUDIO : C.TRACK_TYPE_TEXT)) {
                        TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                        // An out-of-range index leaves the selection as it is. With two audio
                        // groups, index 1 sets SelectionOverride(1, 0), the first format of the
                        // second group, and index 2 returns here.
                        if (trackGroupArray.length <= index) return;
                        defaultTrackSelector.setParameters(
                                defaultTrackSelector.buildUponParameters()
                                        .setSelectionOverride(i, trackGroupArray,
                                                new DefaultTrackSelector.SelectionOverride(index, 0)));
                        // Stops after the first matching renderer, so any later renderer of that
                        // type keeps its selection.
                        return;
                    }
                }
            }

        });
    }

    @Override
    public Map<String, List<Object>> getAudioTrack() {
        Map<String, List<Object>> maps = new HashMap<>();
        List<Object> audioTracks = new ArrayList<>();
        List<Object> textTracks = new ArrayList<>();
        if (exoPlayer == null) return maps;
        TrackSelector trackSelector = exoPlayer.getTrackSelector();
        if (trackSelector instanceof DefaultTrackSelector) {
            DefaultTrackSelector defaultTrackSelector = (DefaultTrackSelector) trackSelector;
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = defaultTrackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                    switch (mappedTrackInfo.getRendererType(i)) {
                        // Video groups are only logged, not returned.
                        case C.TRACK_TYPE_VIDEO:
                            for (int j = 0; j < trackGroups.length; j++) {
                                Log.d("checkVideo", trackGroups.get(j).getFormat(0).toString());
                            }
                            break;
                        case C.TRACK_TYPE_AUDIO:
                            for (int j = 0; j < trackGroups.length; j++) {
                                TrackGroup trackGroup = trackGroups.get(j);
                                Log.d("checkAudio", trackGroup.getFormat(0).toString());
                                audioTracks.add(trackGroup.getFormat(0));
                            }
                            break;
                        case C.TRACK_TYPE_TEXT:
                            for (int j = 0; j < trackGroups.length; j++) {
                                TrackGroup trackGroup = trackGroups.get(j);
                                Log.d("checkText", trackGroup.getFormat(0).toString());
                                textTracks.add(trackGroup.getFormat(0));
                            }
                            break;
                    }
                }
                // Both list keys appear only once mapped track info exists.
                maps.put("audioTrack", audioTracks);
                maps.put("textTrack", textTracks);
            }
        }
        if (mediaPlayerDataSource != null)
            maps.put("playingUrl", Collections.singletonList("" + mediaPlayerDataSource.getCurrentUrl()));
        return maps;
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 when no player exists, as before prepare or after release.
        return exoPlayer != null ? exoPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return exoPlayer != null ? exoPlayer.getDuration() : 0;
    }

    private int getBufferedPercentage() {
        return exoPlayer != null ? exoPlayer.getBufferedPercentage() : 0;
    }

    @Override
    public boolean isPlaying() {
        // Follows the state set by this class, not the player: start marks PLAYING at once, even
        // before the media is ready.
        return playStateObservable.getPlayerState() == PlayerState.PLAYING;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Called on the media thread; the callback gets it on handler's thread.
        handler.post(() -> {
            if (mediaPlayerCallBack != null) mediaPlayerCallBack.updatePlayingOrPause(isPlaying);
        });
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        LogUtils.d("onPlayerStateChanged: " + playWhenReady + ", playbackState = " + playbackState);
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                showNetSpeed();
                break;
            case Player.STATE_ENDED:
                onCompletion();
                break;
            case Player.STATE_IDLE:
                // ExoPlayer enters IDLE after a stop or a playback error.
                playStateObservable.setPlayerState(PlayerState.IDLE);
                if (mediaPlayerCallBack != null && mediaPlayerCallBack.showNetSpeed())
                    handler.post(() -> mediaPlayerCallBack.onBufferStart());
                break;
            case Player.STATE_READY:
                // Buffering ends on every READY, also while paused.
                handler.post(() -> {
                    if (mediaPlayerCallBack != null) mediaPlayerCallBack.onBufferEnd();
                });
                // Stops the speed samples started when buffering began.
                handler.removeCallbacks(netSpeedRunnable);
                if (playWhenReady) {
                    // Only the first READY after reStart resets speed to 1 for the new media; a
                    // seek or rebuffer keeps the speed set by setSpeed.
                    if (playStateObservable.getPlayerState() == PlayerState.PREPARING)
                        setSpeed(1);
                    // The URL is reported on every READY while playing, not only the first.
                    if (mediaPlayerCallBack != null)
                        mediaPlayerCallBack.onPreparedTrackReport("" + mediaPlayerDataSource.getCurrentUrl());
                }
                // Checked after the speed reset, because onPrepared moves the state to PREPARED; a
                // first READY while paused also counts.
                if (playStateObservable.getPlayerState() == PlayerState.PREPARING)
                    onPrepared();
                break;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    public void onCompletion() {
        playStateObservable.setPlayerState(PlayerState.COMPLETED);
        // Removes the progress ticks so no progress is reported after the end.
        mMediaHandler.removeCallbacks(playProgressRunnable);

        // The client hears of completion 1000 ms later, unless release clears handler first.
        handler.postDelayed(() -> {
            if (mediaPlayerCallBack != null) mediaPlayerCallBack.onCompletion();
        }, 1000);

    }

    /**
     * Runs once per prepare or reStart, from the first READY; marking PREPARED makes later READY
     * events skip it.
     */
    public void onPrepared() {
        Log.e("player", "onPrepared: ");
        playStateObservable.setPlayerState(PlayerState.PREPARED);
        handler.post(() -> {
            if (mediaPlayerCallBack != null) {
                mediaPlayerCallBack.onPrepared();
                if (mediaPlayerCallBack.showNetSpeed()) {
                    mediaPlayerCallBack.onBufferEnd();
                    handler.removeCallbacks(netSpeedRunnable);
                }
                // Removing before posting keeps a chain already begun by start from being doubled;
                // with no callback set, no progress chain starts here.
                mMediaHandler.removeCallbacks(playProgressRunnable);
                mMediaHandler.post(playProgressRunnable);
            }
        });
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Passes the client the exception type and its cause's message, on handler's thread.
        handler.post(() -> {
            if (mediaPlayerCallBack != null)
                mediaPlayerCallBack.onError(e.type, e.getCause().getMessage());
        });
    }

    /**
     * 进度
     */
    private final Runnable playProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Read on the media thread, where the player lives, then posted together to handler.
            long currentPosition = getCurrentPosition();
            long duration = getDuration();
            int bufferPercentage = getBufferedPercentage();
            handler.post(() -> {
                if (mediaPlayerCallBack != null) {
                    mediaPlayerCallBack.updatePlayProgress(currentPosition, duration);
                    mediaPlayerCallBack.onBufferingUpdate(bufferPercentage);
                }
            });
            // Ticks every 500 ms in the last PLAY_END_DURATION and every 1000 ms before it. With
            // duration 60000, position 57000 leaves 3000 < 4000, so 500; position 10000 gives
            // 1000. The chain stops only when removed or when its thread quits.
            mMediaHandler.postDelayed(this, Math.abs(duration - currentPosition) < PLAY_END_DURATION ?
                    PROGRESS_DELAY_MILLIS_OTHER : PROGRESS_DELAY_MILLIS_DEFAULT);
        }
    };

    @Override
    public void showNetSpeed() {
        if (mediaPlayerCallBack != null && mediaPlayerCallBack.showNetSpeed()) {
            handler.post(() -> mediaPlayerCallBack.onBufferStart());
            // Removing first keeps repeated BUFFERING events from starting a second chain.
            handler.removeCallbacks(netSpeedRunnable);
            handler.postDelayed(netSpeedRunnable, NET_SPEED_DELAY_MILLIS / 4);
        }
    }

    private final Runnable netSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on handler's thread; the value is narrowed to int for the client.
            long netSpeed = NetworkUtils.getNetSpeed(mContext);
            LogUtils.d("run: " + netSpeed);
            if (mediaPlayerCallBack != null)
                mediaPlayerCallBack.onBufferRate((int) netSpeed);
            // Reposts itself until removed by READY, by onPrepared, or by release.
            handler.postDelayed(this, NET_SPEED_DELAY_MILLIS);
        }
    };

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Kept in savedSurface so that a player built later by prepare picks it up.
        savedSurface = new Surface(surface);
        if (exoPlayer != null) {
            exoPlayer.setVideoSurface(savedSurface);
        } else {
            // With no player yet, the surface's arrival starts preparation, so setDataSource must
            // already have run.
            prepare();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Releases the player on this thread but leaves the media thread and its handler alive; a
        // later release then only quits the thread.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        return this;
    }

    int textIndex = 0;

    @Override
    public void onCues(List<Cue> cues) {
        // Cues arrive on the media thread and reach the subtitle callback on handler's thread;
        // with no callback set, they are dropped.
        if (onSubTitleOutCallback != null)
            handler.post(() -> onSubTitleOutCallback.onCues(cues));
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // Only width and height are passed on; rotation and pixel ratio are dropped.
        handler.post(() -> {
            if (mediaPlayerCallBack != null)
                mediaPlayerCallBack.onVideoSizeChanged(width, height);
        });
    }

    /**
     * 设置播放地址
     */
    @Override
    public void setDataSource(String uri) {
        // Only stores the address for prepare to read; if none was set, prepare's task fails
        // inside its try and the player stays unprepared.
        mediaPlayerDataSource = new MediaPlayerDataSource(uri);
    }

    @Override
    public void setDataSource(String uri, String headers) {
        mediaPlayerDataSource = new MediaPlayerDataSource(uri, headers);
    }

    /**
     * 回调
     */
    @Override
    public void setMediaPlayerCallBack(IMediaPlayerCallBack mediaCallBack) {
        // Read at each event, so it can be swapped or cleared during playback; a null callback
        // silences most reports.
        this.mediaPlayerCallBack = mediaCallBack;
    }

    @Override
    public void reStart(String currentUrl) {
        if (mMediaHandler == null) return;
        mMediaHandler.post(() -> {
            try {
                // stop(true) resets the player and clears its media before the new source is
                // prepared.
                exoPlayer.stop(true);
                playStateObservable.setPlayerState(PlayerState.STOP);
                mMediaHandler.removeCallbacks(playProgressRunnable);

                // Uses the one-argument form, so any headers given through setDataSource(uri, headers) are
                // not kept.
                setDataSource(currentUrl);
                MediaSource mediaSource = createMediaSource(Uri.parse(currentUrl), null);
                exoPlayer.prepare(mediaSource);
                // PREPARING lets the next READY call onPrepared and reset the speed to 1.
                playStateObservable.setPlayerState(PlayerState.PREPARING);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    @Override
    public void prepare() {
        // Tears down any previous player and thread. The saved surface, cleared by release, is
        // kept for the new player.
        Surface surface = savedSurface;
        release();
        savedSurface = surface;
        // The player is built on this new thread, so its listener events arrive there.
        mMediaHandlerThread = new HandlerThread("Exo_Player");
        mMediaHandlerThread.start();
        mMediaHandler = new Handler(mMediaHandlerThread.getLooper());
        mMediaHandler.post(() -> {
            try {
                exoPlayer = new SimpleExoPlayer.Builder(mContext).build();
                exoPlayer.addTextOutput(this);
                exoPlayer.addListener(this);
                exoPlayer.addVideoListener(this);
                MediaSource mediaSource = createMediaSource(Uri.parse(mediaPlayerDataSource.getCurrentUrl().toString()), null);
                exoPlayer.prepare(mediaSource);
                // Applied after prepare; a surface given through setSurface is not saved and is
                // not reused here.
                if (savedSurface != null) {
                    exoPlayer.setVideoSurface(savedSurface);
                }
                playStateObservable.setPlayerState(PlayerState.PREPARING);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void start() {
        // Ignored before prepare, since no media handler exists yet.
        if (mMediaHandler == null) return;
        mMediaHandler.post(() -> {
            // The player is gone once the surface is destroyed or release ran.
            if (exoPlayer == null) return;
            exoPlayer.setPlayWhenReady(true);
            // Marked PLAYING right away, not when the player reaches READY.
            playStateObservable.setPlayerState(PlayerState.PLAYING);
            // Restarts the progress chain so that the ticks resume after a pause or a stop.
            mMediaHandler.removeCallbacks(playProgressRunnable);
            mMediaHandler.post(playProgressRunnable);
        });
    }

    @Override
    public void pause() {
        if (mMediaHandler == null) return;
        mMediaHandler.post(() -> {
            if (exoPlayer == null) return;
            // The progress ticks keep running while paused.
            exoPlayer.setPlayWhenReady(false);
            playStateObservable.setPlayerState(PlayerState.PAUSED);
        });
    }

    @Override
    public void seekTo(long time) {
        if (mMediaHandler == null) return;
        mMediaHandler.post(() -> {
            if (exoPlayer == null) return;
            try {
                // Keeps the target at least 2000 ms before the end: with duration 60000, a seek to
                // 59500 goes to 58000, while 30000 stays 30000.
                long min = Math.min(time, exoPlayer.getDuration() - 2000);
                exoPlayer.seekTo(min);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        });
    }

    @Override
    public void setSpeed(float speed) {
        // Before prepare there is no handler, so the speed is dropped, not queued.
        if (mMediaHandler == null) return;
        // The one-argument PlaybackParameters changes the speed and leaves the pitch at 1.
        PlaybackParameters param = new PlaybackParameters(speed);
        // Applied on the media thread, once the player is built.
        mMediaHandler.post(() -> {
            if (exoPlayer != null) exoPlayer.setPlaybackParameters(param);
        });
    }

    @Override
    public void stop() {
        if (mMediaHandler == null) return;
        mMediaHandler.post(() -> {
            if (exoPlayer != null) exoPlayer.stop();
            // The state becomes STOP even when no player exists.
            playStateObservable.setPlayerState(PlayerState.STOP);
        });
        // Progress ticks are removed at once from the caller's thread, without waiting for the
        // stop task.
        mMediaHandler.removeCallbacks(playProgressRunnable);
    }

    @Override
    public void setVolume(float left, float right) {
        if (mMediaHandler == null) return;
        mMediaHandler.post(() -> {
            if (exoPlayer != null) {
                // SimpleExoPlayer takes one gain from 0 to 1, so only left is applied.
                exoPlayer.setVolume(left);
            }
        });
    }

    @Override
    public void setSurface(Surface surface) {
        // Applied on the caller's thread and not stored in savedSurface, so prepare does not reuse
        // it.
        if (exoPlayer != null && surface != null) exoPlayer.setVideoSurface(surface);
    }

    @Override
    public void release() {
        // Does nothing until a handler and thread exist.
        if (mMediaHandler == null || mMediaHandlerThread == null) return;
        // No player yet, or the destroyed surface released it: quitting drops the queued tasks.
        if (exoPlayer == null) {
            mMediaHandlerThread.quit();
            handler.removeCallbacksAndMessages(null);
            return;
        }

        // The constructor's observer stays, so a player prepared again still reports its state.
        playStateObservable.setPlayerState(PlayerState.IDLE);

        // Locals keep the old player and thread for the posted task, since the fields are cleared
        // right after posting.
        final HandlerThread thread = mMediaHandlerThread;
        final SimpleExoPlayer player = exoPlayer;
        savedSurface = null;
        mMediaHandler.post(() -> {
            // Removing the listener first stops the player's state events from reaching this
            // object before it is released.
            player.removeListener(this);
            player.setVideoSurface(null);
            player.release();
            // Quitting from its own task lets every task queued earlier finish first.
            thread.quit();
        });
        exoPlayer = null;
        // A second release then finds no thread, and cannot quit it before the task above.
        mMediaHandlerThread = null;
        // Drops every pending client callback, the speed polling and the delayed completion
        // report.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTextOutCallback(OnSubTitleOutCallback onSubTitleOutCallback) {
        // Replaces any earlier subtitle callback; null stops cue delivery.
        this.onSubTitleOutCallback = onSubTitleOutCallback;
    }

}
