/*
 * Plays one audio stream whose URI, title, type and source arrive as Intent extras, full-screen
 * over a randomly chosen background image with a title, progress bar and time texts. Playback goes
 * through a VideoPlayer that wraps a MediaPlayer; the player's listeners call the function_*
 * methods, which post integer codes to uiHandler so that view changes run on the main thread.
 * While playing, a one-second Timer posts code 1002 to refresh the progress and time text. Start,
 * pause, stop, seek, position and duration changes are passed to the static mediaListener, and
 * commands also arrive as broadcasts through PlayerActionReceiver. Start and exit events are
 * reported to a remote API, and the exit report carries the session id saved by the first start
 * report.
 */
package com.fennolor.fastscreen.dlna.dmp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import core.log.AppLogger;
import api.ApiClient;
import api.ApiService;
import state.AppState;
import com.fennolor.fastscreen.tv.observer.ActivityObserver;
import request.ExitCastRequest2;
import request.StartCastRequest2;
import core.net.http.report.response.ReportResponse;
import netutil.NetworkUtils2;

import com.jalvivo.lipin.dlna.dmp.broadcast.ActionPlayerBroadcastReceiver;
import com.jalvivo.lipin.dlna.dmp.player.IMediaController;
import com.jalvivo.lipin.dlna.dmp.player.ILMediaPlayer;
import com.jalvivo.lipin.dlna.dmp.player.PlayerState;
import com.jalvivo.lipin.dlna.dmp.player.VideoPlayer;
import com.jalvivo.lipin.dlna.dmr.action.MediaListener;
import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.DisposableActivity;
import com.fennolor.fastscreen.tv.utils.BitmapUtils;
import com.fennolor.fastscreen.tv.utils.DateFormatter;
import com.fennolor.fastscreen.tv.utils.DeviceInfoUtils;
import com.fennolor.fastscreen.tv.utils.Md5Utils;
import com.structure.androidlib.frame.activity.AbstractBaseApplication;
import com.structure.androidlib.frame.utils.CustomToast;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;

@SuppressLint("NewApi")
public class AudioPlayerActivity extends DisposableActivity implements IMediaController.UIControl, IMediaController.FunctionControl {

    /**
     * Tag used for this class's log lines; className holds the same simple name.
     */
    public static String logTag = AudioPlayerActivity.class.getSimpleName();
    protected static String className = AudioPlayerActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared in exit and onDestroy, so getInstance returns null whenever no
     * live activity has registered itself.
     */
    private static AudioPlayerActivity instance = null;
    /**
     * Static, so a listener set before launch is seen by every later instance; each use checks it
     * for null first.
     */
    public static MediaListener mediaListener;
    /**
     * Never reset, so once the first back press has counted, any later back press exits.
     */
    private int backPressCount;
    String playUri;
    String mediaSource;
    String mediaType;
    String mediaName;
    TextView titleText;
    AudioManager audioManager;
    /**
     * Stream maximum for STREAM_MUSIC, read in initUI; it caps volume steps and scales the
     * fractional volume that broadcasts carry.
     */
    double maxVolume;
    VideoPlayer videoPlayer;
    View loadingView;
    View loadingPercentView;
    View loadingRateView;
    TextView currentTimeText;
    TextView totalTimeText;
    ImageButton playButton;
    SeekBar progressSeekBar;
    /**
     * Timer and task are rebuilt after each stop, because a cancelled Timer cannot schedule again
     * and a scheduled TimerTask cannot be rescheduled.
     */
    protected Timer refreshTimer;
    protected TimerTask refreshTask;
    private boolean registered = false;

    /**
     * Stays empty until sendStartMusicData stores the first generated user id; the exit report
     * sends this value.
     */
    String sessionId = "";
    /**
     * Registered and unregistered through registerBrocast and unregisterBrocast, which keep the
     * registered flag in step.
     */
    private PlayerActionReceiver receiver = new PlayerActionReceiver();

    //处理UI线程
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes 2000 and 2001 change volume, 1002 refreshes progress, 1003 redraws the play
            // button, and 1004 to 1006 show error toasts; any other code falls through and does
            // nothing.
            switch (msg.what) {
                case 2000:
                    // A level of 1 moves the stream volume by one step.
                    function_AdjustVolume(2000, 1);
                    AppLogger.debug("ProcessTag", "音量上调");
                    break;
                case 2001:
                    function_AdjustVolume(2001, 1);
                    AppLogger.debug("ProcessTag", "音量下调");
                    break;
                case 1002:
                    // Progress must update first, because it stores the currentPosition and
                    // durationMs that the time text then shows.
                    ui_UpdateProgress();
                    ui_UpdateTimeText();
                    AppLogger.debug("ProcessTag", "更新播放进度和播放时间文本");
                    break;
                case 1003:
                    ui_UpdatePauseOrPlay();
                    AppLogger.debug("ProcessTag", "更新播放暂停按钮状态");
                    break;
                case 1005:
                    // Skips the toast once the activity is finishing, so none appears after exit.
                    if (!isFinishing()) {
                        CustomToast.showToast(context, R.string.tip_media_unsupported_format);
                    }
                    break;
                case 1004:
                    if (!isFinishing()) {
                        CustomToast.showToast(context, R.string.tip_media_player_error);
                    }
                    // After a player error, the bar and current time go back to zero and the
                    // button shows the play icon, because the error path has already paused.
                    ui_ResetProgress();
                    ui_ResetTimeText();
                    ui_UpdatePauseOrPlay();
                    break;
                case 1006:
                    if (!isFinishing()) {
                        CustomToast.showToast(context, R.string.tip_no_available_media_resource);
                    }
                    ui_ResetProgress();
                    ui_ResetTimeText();
                    ui_UpdatePauseOrPlay();
                    break;
            }
        }
    };

    /**
     * Decoded once in initUI and recycled in onDestroy; switchNativePicture picks from the same
     * array.
     */
    Bitmap[] backgroundBitmaps;
    ImageView backgroundImage;

    /**
     * Cached in milliseconds by ui_UpdateProgress; progressPercent holds 0 to 100.
     */
    int currentPosition = 0;
    int durationMs = 0;
    int progressPercent = 0;
    /**
     * Guards the timer so a second start does not schedule twice and a second stop does nothing.
     */
    protected boolean timerRunning = false;

    public static AudioPlayerActivity getInstance() {
        return instance;
    }

    public static void setMediaListener(MediaListener mediaListener) {
        AudioPlayerActivity.mediaListener = mediaListener;
    }

    /**
     * 获取传递的数据
     */
    private void getIntentData(Intent intent) {
        // Extras that are absent come back as null. Each call, including those from onNewIntent,
        // also sends a start report.
        AppLogger.debug(AudioPlayerActivity.logTag, "AudioPlayerActivity getIntentData");
        //获取资源类型
        mediaType = intent.getStringExtra("type");

        //获取媒体名称
        mediaName = intent.getStringExtra("name");

        //获取播放地址
        playUri = intent.getStringExtra("playURI");

        //获取媒体来源
        mediaSource = intent.getStringExtra("source");

        sendStartMusicData();

    }

    private void initImageOptions() {
        new ImageOptions.Builder()
                .setUseMemCache(true)
                .setConfig(Bitmap.Config.RGB_565)
                .setRadius(DensityUtil.dip2px(0))
                .setCrop(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.drawable.musicbg0)
                .setFadeIn(true)
                .setIgnoreGif(false)
                .build();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        //获取控件引用
        titleText = (TextView) findViewById(R.id.media_title);
        currentTimeText = (TextView) findViewById(R.id.current_time);
        totalTimeText = (TextView) findViewById(R.id.totle_time);
        playButton = (ImageButton) findViewById(R.id.play);
        progressSeekBar = (SeekBar) findViewById(R.id.seekBar_progress);
        loadingView = findViewById(R.id.loadingView);
        loadingPercentView = findViewById(R.id.tv_loading_percent);
        loadingRateView = findViewById(R.id.tv_loading_rate);

        //加载背景图片
        backgroundBitmaps = new Bitmap[]{
                BitmapUtils.decodeResource(R.drawable.musicbg0, getResources()),
                BitmapUtils.decodeResource(R.drawable.musicbg1, getResources()),
        };
        // With two bitmaps, nextInt returns 0 or 1.
        int index = new Random().nextInt(backgroundBitmaps.length);
        backgroundImage = (ImageView) findViewById(R.id.rl_bg_placard);
        backgroundImage.setImageBitmap(backgroundBitmaps[index]);

        //获取音量最大值
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The value depends on the device, for example 15 steps.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Must run before the title is set, because it fills mediaName.
        getIntentData(getIntent());
        //设置标题
        titleText.setText(mediaName);
        // Requesting focus here lets a later permanent focus loss reach audioFocusListener and
        // pause playback.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void switchNativePicture() {
        // The random pick may repeat the current image.
        if (backgroundBitmaps != null && backgroundBitmaps.length > 0) {
            int index = new Random().nextInt(backgroundBitmaps.length);
            backgroundImage.setImageBitmap(backgroundBitmaps[index]);
        }
    }

    /**
     * 退出播放
     */
    public void exit() {
        // Tells the remote side playback stopped and drops pending UI messages before finishing;
        // the player itself is released in onDestroy.
        if (mediaListener != null) {
            AppLogger.info("ProcessTag", "mMediaListener.stop");
            mediaListener.stop();
        }
        uiHandler.removeCallbacksAndMessages(null);
        instance = null;
        finish();
        AppLogger.info("ProcessTag", "exit finished!");
    }

    /**
     * 调整音量大小
     * 2000:增大，2001:减小
     */
    @Override
    public void function_AdjustVolume(int wichKey, int level) {
        // Ignores calls before initUI has set audioManager, and ignores levels below one step.
        if (audioManager == null || level < 1) {
            return;
        }

        int currentVolume = (int) Math.round(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        int maxVolume = (int) Math.round(this.maxVolume);

        // Example: current 14, max 15, key 2000, level 1 gives 15; at 15 it stays 15; key 2001 at
        // 0 stays 0. Any other key sets the volume it already has.
        switch (wichKey) {
            case 2000:
                currentVolume += level;
                if (currentVolume > maxVolume) {
                    currentVolume = maxVolume;
                }
                break;
            case 2001:
                currentVolume -= level;
                if (currentVolume < 0) {
                    currentVolume = 0;
                }
                break;
            default:
                break;
        }

        try {
            // FLAG_SHOW_UI shows the system volume panel; any exception is printed and playback
            // goes on.
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, // 指定流
                    currentVolume, // 设置音量
                    AudioManager.FLAG_SHOW_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.debug(logTag, "function_AdjustVolume");
    }

    @Override
    public void function_AdjustVolume(int volume) {
        // Absolute volume from a broadcast; negatives are ignored and no upper clamp is applied
        // here, so the caller scales by maxVolume.
        if (audioManager == null || volume < 0) {
            return;
        }

        try {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, // 指定流
                    volume, // 设置音量
                    AudioManager.FLAG_SHOW_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.debug(logTag, "function_AdjustVolume");
    }

    @Override
    public void function_CompletePlay() {
        // The bar is set to 100 and the final position sent before endOfMedia is reported.
        ui_complete();
        if (mediaListener != null) {
            mediaListener.endOfMedia();
        }
        uiHandler.sendEmptyMessage(1001);
        AppLogger.debug(logTag, "function_CompletePlay");
    }

    /**
     * 释放播放器
     */
    @Override
    public void function_DestroyPlayer() {
        // Safe to call more than once; after release, every function_* call returns early until
        // the player is rebuilt.
        if (videoPlayer == null) {
            return;
        }

        videoPlayer.exitPlayer();
        videoPlayer = null;
        AppLogger.debug(logTag, "function_DestroyPlayer");
    }

    @Override
    public void function_InitPlayer() {
        // Returns early if a player already exists. It is called on a background thread from
        // onCreate, so every listener is attached before the asynchronous prepare begins and no
        // callback is missed.
        if (videoPlayer != null) {
            return;
        }

        videoPlayer = new VideoPlayer(this);

        MediaPlayer player = videoPlayer.getPlayer();

        player.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Preparing ends in automatic playback: the loading view is hidden and StartPlay
                // begins the timer and tells mediaListener.
                videoPlayer.setPlayerState(PlayerState.PREPARED);
                ui_EndBuffer();
                function_StartPlay();
            }
        });

        player.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            }
        });

        player.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // StopPlay stops the timer and reports stop, then CompletePlay pins the bar to the
                // end and reports endOfMedia.
                videoPlayer.setPlayerState(PlayerState.COMPLETED);
                function_StopPlay();
                function_CompletePlay();
                AppLogger.verbose(logTag, "AudioPlayerActivity onCompletion");
            }
        });

        player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                //更新缓存百分比
                if (progressSeekBar != null) {
                    // Shows the buffered share of the stream as the bar's secondary progress.
                    progressSeekBar.setSecondaryProgress(percent);
                }
            }
        });

        player.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AppLogger.error("onError", what + "," + extra);
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        // MEDIA_ERROR_UNKNOWN with extra 0 shows the no-resource toast (1006); a
                        // nonzero extra or any other error code shows the generic player error
                        // (1004).
                        if (extra != 0){
                            uiHandler.sendEmptyMessageDelayed(1004, 100);
                        }else {
                            uiHandler.sendEmptyMessageDelayed(1006, 100);
                        }
                        break;
                    default:
                        uiHandler.sendEmptyMessageDelayed(1004, 100);
                        break;
                }
                // Pausing stops the timer before the state is marked ERROR and the listener is
                // told.
                function_PausePlay();
                videoPlayer.setPlayerState(PlayerState.ERROR);
                if (mediaListener != null) {
                    mediaListener.playError();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        player.setOnInfoListener(new OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                AppLogger.debug("onInfo", what);
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://媒体信息：视频显示了第一帧
                        AppLogger.debug("onInfo", "播放中：PlayerState.PLAYING");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START://媒体信息：正在加载
                        ui_StartBuffer();
                        AppLogger.debug("onInfo", "缓存开始：PlayerState.BUFFERING");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        ui_EndBuffer();
                        AppLogger.debug("onInfo", "缓存结束：PlayerState.PLAYING");
                        break;
                    // These two codes come from ILMediaPlayer.Info and are not standard
                    // MediaPlayer info codes; extra carries the value shown.
                    case ILMediaPlayer.Info.MEDIA_INFO_NETWORK_BANDWIDTH://媒体信息的网络带宽
                        ui_BufferingRate(extra);
                        AppLogger.debug("onInfo", "媒体信息的网络带宽：" + extra);
                        break;
                    case ILMediaPlayer.Info.MEDIA_INFO_BUFFERING_ING://缓存百分比
                        ui_BufferingPercent(extra);
                        AppLogger.debug("onInfo", "缓存中：");
                        break;
                }
                // Every info event is reported as handled.
                return true;
            }
        });

        player.setOnSeekCompleteListener(new OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Any finished seek resumes playback, so seeking while paused also starts play.
                function_StartPlay();
            }
        });

        // The stream type is set before the source so that the playback uses STREAM_MUSIC.
        videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        videoPlayer.setPlaySourceAsync(playUri);
    }

    @Override
    public boolean function_IsPlaying() {
        // Reports false before the background thread has built the player and after it is
        // destroyed.
        if (videoPlayer == null) {
            return false;
        }
        AppLogger.debug(logTag, "function_IsPlaying");
        return videoPlayer.isPlaying();
    }

    /**
     * 暂停播放
     */
    @Override
    public void function_PausePlay() {
        // Besides pausing, this stops the refresh timer, tells mediaListener, and posts 1003 so
        // the button shows the play icon.
        if (videoPlayer == null) {
            return;
        }
        //暂停播放
        videoPlayer.pausePlay();
        stopTimerTask();
        if (mediaListener != null) {
            mediaListener.pause();
        }
        uiHandler.sendEmptyMessage(1003);
        uiHandler.sendEmptyMessage(1001);
        AppLogger.debug(logTag, "function_PausePlay");
    }

    /**
     * @param position 跳转位置
     */
    @Override
    public void function_SeekTo(int position) {
        // Negative positions are ignored. mediaListener hears the new position at once, before the
        // seek completes.
        if (videoPlayer == null || position < 0) {
            return;
        }

        videoPlayer.seekTo(position);
        if (mediaListener != null) {
            mediaListener.positionChanged(position);
        }
        AppLogger.debug(logTag, "function_SeekTo");
    }

    /**
     * 开始播放
     */
    @Override
    public void function_StartPlay() {
        // Called from onPrepared, onSeekComplete, onResume, key presses and play broadcasts. It
        // returns early while the player is still being built, so the first onResume usually does
        // nothing and onPrepared starts playback.
        if (videoPlayer == null) {
            return;
        }
        //开始播放
        videoPlayer.startPlay();
        // startTimerTask is idempotent, so repeated starts keep a single one-second refresh.
        startTimerTask();
        if (mediaListener != null) {
            mediaListener.start();
        }
        uiHandler.sendEmptyMessage(1003);
        uiHandler.sendEmptyMessageDelayed(1000, 5000);
        AppLogger.debug(logTag, "function_StartPlay");
        // Focus is requested on every start, so resuming after a focus loss claims focus again.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * 终止播放
     */
    @Override
    public void function_StopPlay() {
        if (videoPlayer == null) {
            return;
        }
        //停止播放
        videoPlayer.stopPlay();
        stopTimerTask();
        if (mediaListener != null) {
            mediaListener.stop();
        }
        uiHandler.sendEmptyMessage(1003);
        uiHandler.sendEmptyMessage(1001);
        AppLogger.debug(logTag, "function_StopPlay");
    }

    /**
     * Position and duration are the player's millisecond values; both are dropped when no listener
     * is set.
     */
    public void notifyDLNAPosition(int position, int duration) {
        if (mediaListener != null) {
            mediaListener.positionChanged(position);
            mediaListener.durationChanged(duration);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before layout and player setup so that getInstance can reach the activity early.
        instance = this;
        // The window feature must be requested before setContentView, or the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.RGB_888);
        AppState.init();
        setContext(this);
        setContentView(R.layout.activity_audio_gplayer);
        initImageOptions();
        initUI();
        // The player is built off the main thread; its callbacks then drive the UI through the
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                function_InitPlayer();
            }
        }).start();
        // onResume also registers, so the flag stops a double registration.
        if (!registered) {
            registerBrocast();
        }
        AppLogger.info("ProcessTag", "onCreate finished!");
    }

    @Override
    protected void onDestroy() {
        // The receiver may already be gone because onStop unregisters it.
        if (registered) {
            unregisterBrocast();
        }
        audioManager.abandonAudioFocus(audioFocusListener);
        function_DestroyPlayer();
        uiHandler.removeCallbacksAndMessages(null);
        instance = null;
        // Bitmaps are recycled only in teardown, after the player is released and messages are
        // cleared.
        if (backgroundBitmaps != null && backgroundBitmaps.length > 0) {
            for (int i = 0; i < backgroundBitmaps.length; i++) {
                backgroundBitmaps[i].recycle();
            }
        }
        super.onDestroy();
        AppLogger.info("ProcessTag", "onDestroy finished!");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                uiHandler.sendEmptyMessage(2000);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                uiHandler.sendEmptyMessage(2001);
                break;
            case KeyEvent.KEYCODE_BACK:
                // First back press only shows a toast; the second calls exit.
                if (backPressCount > 0) {
                    exit();
                } else {
                    backPressCount++;
                    if (!isFinishing()) {
                        CustomToast.showToast(AbstractBaseApplication.appContext, R.string.player_exit);
                    }
                }
                break;
        }
        AppLogger.info("ProcessTag", "onKeyDown finished!");
        // onKeyUp below returns true without calling super, so the framework's default back
        // handling never runs; only exit closes the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        AppLogger.info("ProcessTag", "onKeyUp keyCode = " + keyCode);
        // Enter, D-pad centre and the media play/pause key all toggle playback on release; every
        // key-up is consumed.
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                AppLogger.info("ProcessTag", "onKeyUp 按了回车键!");
                if (function_IsPlaying()) {
                    function_PausePlay();
                } else {
                    function_StartPlay();
                }
                break;
            default:
                break;
        }
        AppLogger.info("ProcessTag", "onKeyUp finished!");
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-reading the extras sends another start report, but sessionId keeps its first value.
        getIntentData(intent);
        //设置标题
        titleText.setText(mediaName);
        /** 保存新的数据之后，重新设置数据源并播放 */
        if (videoPlayer != null) {
            // The timer stops while the new source loads; onPrepared restarts it and playback.
            stopTimerTask();
            ui_StartBuffer();
            videoPlayer.setPlaySourceAsync(playUri);
        }
        switchNativePicture();

        AppLogger.info("onNewIntent", playUri);
        AppLogger.info("onNewIntent", mediaName);
        AppLogger.info("onNewIntent", mediaType);
        AppLogger.info("onNewIntent", mediaSource);
        AppLogger.info("onNewIntent", "onNewIntent finished!");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.info("ProcessTag", "onPause finished!");
    }

    @Override
    protected void onResume() {
        // Playback restarts on each resume after onStop paused it.
        function_StartPlay();
        super.onResume();
        if (!registered) {
            registerBrocast();
        }
        AppLogger.info("ProcessTag", "onResume finished!");
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.info("ProcessTag", "onStart finished!");
    }

    @Override
    protected void onStop() {
        // Pauses before the activity is hidden, then stops listening for broadcasts and sends the
        // exit report on every stop.
        function_PausePlay();
        super.onStop();

        if (registered) {
            unregisterBrocast();
        }

        AppLogger.info("ProcessTag", "onStop finished!");

        sendExitMusicData2();
    }

    public void registerBrocast() {
        // Only broadcasts with this exact action reach PlayerActionReceiver.
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvivo.lipin.dlna.dmr.action");
        registerReceiver(receiver, filter);
        AppLogger.info("ProcessTag", "registerBrocast finished!");
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The first refresh comes one second after starting and then every second at a fixed rate; the
     * task runs on the timer thread, so it only posts code 1002 to the handler.
     */
    protected void startTimerTask() {
        if (timerRunning) {
            return;
        }

        if (refreshTimer == null) {
            refreshTimer = new Timer("进度条和时间文本刷新");
        }

        if (refreshTask == null) {
            refreshTask = new TimerTask() {

                @Override
                public void run() {
                    uiHandler.sendEmptyMessage(1002);
                }
            };
        }

        if (refreshTimer != null) {
            refreshTimer.scheduleAtFixedRate(refreshTask, 1000, 1000);
            timerRunning = true;
        }
    }

    /**
     * Both objects are cancelled and set to null so that the next start builds new ones.
     */
    protected void stopTimerTask() {
        if (!timerRunning) {
            return;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        timerRunning = false;
    }

    @Override
    public void ui_BufferingPercent(int percent) {
        // The loading percent and rate views must be TextViews in the layout, or these casts
        // throw.
        TextView percentView = (TextView) loadingPercentView;
        percentView.setText(percent + "%");
    }

    @Override
    public void ui_BufferingRate(int rate) {
        TextView bufferingRateText = (TextView) loadingRateView;
        // Integer division treats rate as bits per second: 1048576 / 8 = 131072, / 1024 = 128
        // KB/s; values under 8192 show 0KB/s.
        bufferingRateText.setText((rate / 8 / 1024) + "KB/s");
    }

    @Override
    public void ui_EndBuffer() {
        TextView percentView = (TextView) loadingPercentView;
        // Text is forced to 100% before the loading view is hidden.
        percentView.setText("100%");
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void ui_HideControl() {
    }

    @Override
    public void ui_ResetProgress() {
        // Does nothing before the player exists; otherwise it also sends position and duration 0
        // to mediaListener.
        if (videoPlayer != null) {
            progressSeekBar.setProgress(0);
            notifyDLNAPosition(0, 0);
        }
    }

    @Override
    public void ui_ResetTimeText() {
        if (videoPlayer != null) {
            currentTimeText.setText(NetworkUtils2.formatDuration(0L));
            // The total keeps the last cached duration, which is 0 if no progress tick has run.
            totalTimeText.setText(NetworkUtils2.formatDuration(durationMs));
        }
    }

    @Override
    public void ui_ShowControl() {
    }

    @Override
    public void ui_StartBuffer() {
        ((TextView) loadingPercentView).setText("");
        ((TextView) loadingRateView).setText("");
        // Old percent and rate text is cleared so that values from a previous load are not shown.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void ui_UpdatePauseOrPlay() {
        if (videoPlayer != null && playButton != null) {
            // Shows the pause icon while playing and the play icon otherwise.
            playButton.setBackgroundResource(function_IsPlaying() ? R.drawable.button_pause : R.drawable.button_play);
        }
    }

    @Override
    public void ui_UpdateProgress() {
        // Skips ticks while not playing, so the cached values hold their last playing position.
        if (!function_IsPlaying()) {
            return;
        }
        currentPosition = videoPlayer.getCurrentPosition();
        durationMs = videoPlayer.getDuration();

        // A zero duration means none is known yet; returning here avoids dividing by zero.
        if (durationMs == 0) {
            return;
        }

        // Example: 90000 ms of 180000 ms gives 9000000 / 180000 = 50; integer division rounds
        // down.
        progressPercent = currentPosition * 100 / durationMs;
        progressSeekBar.setProgress(progressPercent);
        notifyDLNAPosition(currentPosition, durationMs);
    }

    @Override
    public void ui_UpdateTimeText() {
        // Uses the values just cached by ui_UpdateProgress instead of querying the player again.
        if (!function_IsPlaying()) {
            return;
        }
        currentTimeText.setText(NetworkUtils2.formatDuration(currentPosition));
        totalTimeText.setText(NetworkUtils2.formatDuration(durationMs));
    }

    @Override
    public void ui_complete() {
        // Uses the last cached duration as both the current time and the final position.
        if (videoPlayer != null) {
            progressSeekBar.setProgress(100);
            currentTimeText.setText(NetworkUtils2.formatDuration(durationMs));
            notifyDLNAPosition(durationMs, durationMs);
        }
    }

    public void unregisterBrocast() {
        // Clearing the flag lets onResume register again.
        registered = false;
        unregisterReceiver(receiver);
        AppLogger.info("ProcessTag", "unregisterBrocast finished!");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
    }

    /**
     * Only permanent focus loss pauses; transient loss and focus regain do nothing here.
     */
    OnAudioFocusChangeListener audioFocusListener = new OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS://完全丢失焦点
                    if (function_IsPlaying()) {
                        function_PausePlay();
                    }
                    break;
            }
        }
    };

    /**
     * Only the first start report's user id becomes sessionId; later reports from onNewIntent
     * leave it alone.
     */
    String firstStartFlag = "Yes";
    private void sendStartMusicData() {
        ApiService apiService = ApiClient.getApiService();
        // The request fields hold device code, OS release, manufacturer, model and device ids,
        // named by the request class's setters.
        StartCastRequest2 startCastRequest2 = new StartCastRequest2();
        startCastRequest2.setEventName(DeviceInfoUtils.getDeviceCode(AudioPlayerActivity.this));
        startCastRequest2.setEventType(Build.VERSION.RELEASE);
        startCastRequest2.setEventTime(DateFormatter.formatCurrentTime());
        startCastRequest2.setDeviceId(DeviceInfoUtils.getDeviceId(AudioPlayerActivity.this));
        startCastRequest2.setAppVersion(Build.MANUFACTURER);
        startCastRequest2.setChannel(Build.MODEL);
        startCastRequest2.setOsVersion(AppState.deviceId);
        startCastRequest2.setModel(DeviceInfoUtils.getDeviceName(context));
        startCastRequest2.setNetworkType("music");
        startCastRequest2.setSessionId("-1");
        startCastRequest2.setDuration("0*0");
        startCastRequest2.setTimeout(0);
        // The user id is the MD5 of the device code plus the current millisecond time, so each
        // report gets a new id.
        String userId = Md5Utils.md5(DeviceInfoUtils.getDeviceCode(AudioPlayerActivity.this) + String.valueOf(new Date().getTime()));
        startCastRequest2.setUserId(userId);
        startCastRequest2.setExtra(String.valueOf(new Date().getTime()));
        // The network call runs on the IO scheduler and its result returns on the main thread;
        // ActivityObserver handles everything but onNext.
        apiService.startCast(startCastRequest2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ActivityObserver<ReportResponse>(this) {
                    @Override
                    public void onNext(ReportResponse response) {
                        Log.e("BuryingPointService ", "sendSatrtMusicData onNext" + response.toString());
                    }
                });


        if (firstStartFlag.equals("Yes")){
            firstStartFlag = "No";
            sessionId = userId;
        }
    }

    /**
     * If no start report has run, sessionId is still empty and is sent as is.
     */
    private void sendExitMusicData2() {
        Log.d(AudioPlayerActivity.logTag, "sendExitMusicData()");
        ApiService apiService = ApiClient.getApiService();
        ExitCastRequest2 exitCastRequest2 = new ExitCastRequest2();
        exitCastRequest2.setCastId(DeviceInfoUtils.getDeviceCode(AudioPlayerActivity.this));
        exitCastRequest2.setDeviceCode(DateFormatter.formatCurrentTime());
        exitCastRequest2.setDeviceType(DeviceInfoUtils.getDeviceId(AudioPlayerActivity.this));
        exitCastRequest2.setDeviceModel(Build.MANUFACTURER);
        exitCastRequest2.setDeviceId(Build.MODEL);
        exitCastRequest2.setUserAgent(AppState.deviceId);
        exitCastRequest2.setSessionKey(sessionId);
        exitCastRequest2.setDuration(String.valueOf(new Date().getTime()));
        apiService.exitCast(exitCastRequest2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReportResponse>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ReportResponse response) {
                        Log.e("BuryingPointService ", "sendExitMusicData onNext" + response.toString());
                        // The subscription is disposed after the first response or an error, so it
                        // holds no reference once done.
                        if (disposable != null){
                            disposable.dispose();
                            disposable = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (disposable != null){
                            disposable.dispose();
                            disposable = null;
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The base receiver calls these hooks for incoming control broadcasts; mIntent is read for
     * their extras.
     */
    class PlayerActionReceiver extends ActionPlayerBroadcastReceiver {

        @Override
        protected void pauseAction() {
            function_PausePlay();
            AppLogger.debug("ProcessTag", "pause");
        }

        @Override
        protected void playAction() {
            function_StartPlay();
            AppLogger.debug("onNewIntent", "play and playURI = " + playUri);
        }

        @Override
        protected void seekAction() {
            // A missing position extra seeks to 0.
            function_SeekTo(mIntent.getIntExtra("position", 0));
            AppLogger.debug("ProcessTag", "seekTo");
        }

        @Override
        protected void setVolumeActon() {
            // Converts a 0 to 1 fraction into a stream step: 0.5 × 15 = 7.5, which rounds to 8; a
            // missing extra gives 0, which mutes.
            int volume = (int) Math.round(mIntent.getDoubleExtra("volume", 0) * maxVolume);
            function_AdjustVolume(volume);
            AppLogger.debug("ProcessTag", "setVolume");
        }

        @Override
        protected void stopAction() {
            // Stops without finishing the activity; a later play broadcast calls StartPlay on the
            // same player.
            function_StopPlay();
            AppLogger.debug("onNewIntent", "stop");
        }
    }
}
