/*
 * Plays a URL with Android's MediaPlayer on its own handler thread, draws into a TextureView's
 * surface and forwards playback events to a PlayerListener on the main thread. The TextureView
 * drives setup: once its surface texture is available, initPlayer builds the thread and player and
 * starts async preparation, so a source must be set before then; a later loadSource reuses the
 * built player. Commands such as start, pause and seekTo are posted to the player thread, while
 * MediaPlayer callbacks post listener calls back to mainHandler. State changes pass through a
 * PlayerStateObservable whose observer informs the listener, and two self-reposting main-thread
 * tasks report progress and network speed until removed.
 */
package app.player.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;

import app.player.Player2;
import app.player.PlayerBinder;
import app.player.holder.PlayerListener;
import app.player.subtitle.CueListener;
import app.player.util.PlayerLog;
import app.player.util.TrafficMonitor;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Observer;

public class TextureVideoPlayer implements Player2,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener {

    /**
     * Bound to the Looper of the thread that constructs this object; both repeating tasks and most
     * listener calls run here.
     */
    private final Handler mainHandler = new Handler();
    Context context;
    /**
     * Set by initPlayer and not cleared by release, so it is null only before the first
     * initPlayer; pause, start and seekTo use it without a check and need initPlayer to have run.
     */
    private Handler playerHandler;
    private HandlerThread playerThread;
    private PlayerListener listener;
    private DataSource2 dataSource;
    private final PlayerStateObservable stateHolder;
    /**
     * Null before initPlayer's task runs and after release or surface destruction, which is why
     * each posted command checks it again.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Kept so a player built after the texture appears can still be attached to it.
     */
    private Surface surface;
    /**
     * Kept as a field so initPlayer can register it again after release deletes all observers.
     */
    private final Observer stateObserver;

    /**
     * Reposts itself every 2000 ms until removed by buffering end, onPrepared, a new showNetSpeed
     * or release.
     */
    private final Runnable bufferRateTask = new Runnable() {
        @Override
        public void run() {
            long netSpeed = TrafficMonitor.getNetSpeed(context);
            if (listener != null) {
                listener.onBufferRate((int) netSpeed);
            }
            mainHandler.postDelayed(this, 2000);
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            long current = getCurrentPosition();
            long duration = getDuration();

            if (listener != null) {
                listener.updatePlayProgress(current, duration);
            }

            // Polls faster near the end, e.g. duration 60000 and position 57000 differ by 3000,
            // under 4000, so the next update comes after 500 ms instead of 1000.
            mainHandler.postDelayed(progressTask, Math.abs(duration - current) < 4000 ? 500 : 1000);
        }
    };

    public TextureVideoPlayer(Context context) {
        this.context = context.getApplicationContext();
        this.stateHolder = new PlayerStateObservable();

        // updatePlayingOrPause is posted to the main thread, but updatePlayerState runs on
        // whichever thread called setState: the player thread for most transitions, the caller's
        // thread for release's IDLE.
        stateObserver = (o, arg) -> {
            PlayerStateObservable stateObservable = (PlayerStateObservable) o;
            boolean playing = stateObservable.getState() == PlayerState2.PLAYING;
            if (listener != null) {
                mainHandler.post(() -> listener.updatePlayingOrPause(playing));
                listener.updatePlayerState(stateObservable.getState());
            }
        };
        stateHolder.addObserver(stateObserver);
    }

    @Override
    public void loadSource(final String source) {
        // Before initPlayer has created playerHandler, only the source is kept for it.
        setDataSource(source);
        if (playerHandler == null) {
            return;
        }
        // Queued behind any player setup or commands already posted to the player thread.
        playerHandler.post(() -> {
            // release may have cleared the player while this task was queued.
            if (mediaPlayer == null) {
                return;
            }
            try {
                // reset returns the player to idle so setDataSource is allowed; a failure is
                // printed and reported to the listener, and PREPARING is not set.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(source);
                mediaPlayer.prepareAsync();
                stateHolder.setState(PlayerState2.PREPARING);
            } catch (Exception e) {
                e.printStackTrace();
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        });
    }

    @Override
    public void setEventListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0L;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0L;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onBufferingUpdate(percent);
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stateHolder.setState(PlayerState2.COMPLETED);
        // setState notifies first, so the listener gets updatePlayingOrPause(false) before
        // onCompletion.
        mainHandler.removeCallbacks(progressTask);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onCompletion();
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // mp is unused, so the direct calls from loadSource and initPlayer work even with a null
        // player.
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onError(what, extra);
            }
        });
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            mainHandler.post(() -> {
                // Checked again because the listener may be replaced or cleared before the post
                // runs.
                if (listener != null) {
                    switch (what) {
                        // Buffering start only reports the start; the speed poll is begun by case
                        // 703 through showNetSpeed and stopped at buffering end.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            if (listener.showNetSpeed()) {
                                listener.onBufferStart();
                            }

                            break;

                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            if (listener.showNetSpeed()) {
                                listener.onBufferEnd();
                                mainHandler.removeCallbacks(bufferRateTask);
                            }
                            break;

                        case 703: //NETWORK BANDWIDTH
                            if (listener.showNetSpeed()) {
                                showNetSpeed();
                            }
                            break;

                        default:
                            listener.onInfo(what, extra);
                    }
                }
            });
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback does not begin here; start must still be called.
        stateHolder.setState(PlayerState2.PREPARED);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onPrepared();
                // Concatenating with an empty string turns a null URL into the text "null" instead
                // of throwing.
                listener.onPreparedTrackReport(dataSource.getCurrentUrl() + "");

                if (listener.showNetSpeed()) {
                    listener.onBufferEnd();
                    mainHandler.removeCallbacks(bufferRateTask);
                }

                // Removing first keeps a single progress chain running.
                mainHandler.removeCallbacks(progressTask);
                mainHandler.post(progressTask);
            }
        });
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onSeekComplete();
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new Surface is made each time; an existing player is pointed at it, otherwise
        // initPlayer builds a player and attaches it.
        this.surface = new Surface(surface);

        if (mediaPlayer != null) {
            mediaPlayer.setSurface(this.surface);
        } else {
            initPlayer();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Releases on the calling thread but keeps playerThread, so the next
        // onSurfaceTextureAvailable finds no player and runs initPlayer, which tears that thread
        // down.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onVideoSizeChanged(width, height);
            }
        });
    }

    @Override
    public void pause() {
        playerHandler.post(() -> {
            // release may have cleared the player while this task was queued.
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.pause();
            stateHolder.setState(PlayerState2.PAUSED);
        });
    }

    @Override
    public void release() {
        // A no-op unless a thread and handler exist; the player may not be built yet.
        if (playerHandler != null && playerThread != null) {
            stateHolder.setState(PlayerState2.IDLE);
            // Observers see IDLE, then are removed; later state changes notify no one until
            // initPlayer adds the observer again.
            stateHolder.deleteObservers();

            // Copied to locals so the posted task frees this player and quits this thread even
            // after the fields are cleared or replaced by a later initPlayer.
            HandlerThread thread = playerThread;
            MediaPlayer player = mediaPlayer;

            surface = null;

            // Posted so it runs after commands already queued; quit then makes the Looper drop any
            // tasks queued after this one.
            playerHandler.post(() -> {
                if (player != null) {
                    player.setSurface(null);
                    player.release();
                }
                thread.quit();
            });

            mediaPlayer = null;
            playerThread = null;

            // Clears every pending main-thread post, including both repeating tasks and queued
            // listener calls.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void seekTo(long pos) {
        playerHandler.post(() -> {
            // release may have cleared the player while this task was queued.
            if (mediaPlayer == null) {
                return;
            }
            try {
                // The long position is narrowed to int milliseconds; an IllegalStateException from
                // a player that cannot seek is only printed.
                mediaPlayer.seekTo((int) pos);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void setDataSource(String url) {
        // Replaces the whole source, so headers and userAgent start empty again; a built player
        // keeps its old URL until loadSource or initPlayer.
        dataSource = new DataSource2(url);
    }

    @Override
    public void setSpeed(float speed) {
        if (playerHandler == null) {
            return;
        }
        // Applied on the player thread, after the player is built.
        playerHandler.post(() -> {
            if (mediaPlayer != null) {
                // Reads the current params and changes only the speed, keeping the other fields
                // such as pitch.
                PlaybackParams pp = mediaPlayer.getPlaybackParams();
                pp.setSpeed(speed);
                mediaPlayer.setPlaybackParams(pp);
            }
        });
    }

    @Override
    public void showNetSpeed() {
        PlayerLog.logDebug("showNetSpeed: " + (listener != null && listener.showNetSpeed()));
        // Removing first keeps one poll chain; the first speed report comes after 500 ms, then
        // every 2000 ms.
        if (listener != null && listener.showNetSpeed()) {
            listener.onBufferStart();
            mainHandler.removeCallbacks(bufferRateTask);
            mainHandler.postDelayed(bufferRateTask, 500);
        }
    }

    @Override
    public void start() {
        playerHandler.post(() -> {
            // release may have cleared the player while this task was queued.
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.start();
            stateHolder.setState(PlayerState2.PLAYING);
            // Restarts progress updates, removing any pending run first.
            mainHandler.removeCallbacks(progressTask);
            mainHandler.post(progressTask);
        });
    }

    @Override
    public void stop() {
        if (playerHandler == null) {
            return;
        }
        playerHandler.post(() -> {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            stateHolder.setState(PlayerState2.STOP);
        });
        // Progress updates stop at once on the calling thread while the player's stop runs later;
        // STOP is set even when no player exists.
        mainHandler.removeCallbacks(progressTask);
    }

    public void initPlayer() {
        // Tears down any previous thread and player; does nothing on the first call. The surface
        // stays, and the state observer that release removes is added again.
        Surface keptSurface = surface;
        release();
        surface = keptSurface;
        stateHolder.addObserver(stateObserver);

        playerThread = new HandlerThread("Media_Player");
        playerThread.start();

        playerHandler = new Handler(playerThread.getLooper());
        playerHandler.post(() -> {
            try {
                // Created inside the posted task so MediaPlayer delivers its callbacks through
                // this thread's Looper.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(false);
                // Every callback interface this class implements is registered, so all player
                // events reach the methods above.
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);

                // setDataSource(String, Map) with headers is called via reflection
                Class<MediaPlayer> clazz = MediaPlayer.class;
                Method method = clazz.getDeclaredMethod("setDataSource", String.class, Map.class);
                // dataSource must be set beforehand; a failure here is printed and reported to the
                // listener, and the state stays unchanged.
                method.invoke(mediaPlayer, dataSource.getCurrentUrl().toString(), dataSource.headers);

                mediaPlayer.prepareAsync();

                // A surface that arrives only after this point is attached by
                // onSurfaceTextureAvailable instead.
                if (surface != null) {
                    mediaPlayer.setSurface(surface);
                }

                // onPrepared comes through this same Looper and cannot run until this task ends,
                // so PREPARED follows PREPARING.
                stateHolder.setState(PlayerState2.PREPARING);
            } catch (Exception e) {
                e.printStackTrace();
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        });
    }

    @Override
    public TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        // Returning the player itself lets the TextureView's surface callbacks drive initPlayer
        // and teardown.
        return this;
    }

    @Override
    public void setSubtitleListener(CueListener cueListener) {
        PlayerBinder.bind(this, cueListener);
    }
}
