/*
 * Plays one audio stream in a full-screen screen that shows a title, a random background picture,
 * a seek bar and the current and total time. Playback commands come from remote keys, from the
 * inner broadcast receiver and from the audio-focus listener. Each of these paths calls the
 * function_ methods, which drive the VideoPlayer and report the new state or position through
 * DLNAInterfaceImp. View updates go through mHandler: while playing, a Timer posts a refresh
 * message every second, and the play, pause and error paths post their own codes. The player lives
 * from function_InitPlayer until function_DestroyPlayer, and the pause, start, stop, seek and
 * is-playing methods return early while it is null. A static instance field exposes the live
 * activity until exit or onDestroy clears it.
 */
package com.talsarex.fastcast.player.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import model.DeviceConfig;
import netutil.NetworkUtils2;
import state.AppState;
import lib.log.AppLogger;

import com.jalvivo.lipin.dlna.dmp.broadcast.ActionPlayerBroadcastReceiver;
import com.jalvivo.lipin.dlna.dmp.player.IMediaController;
import com.jalvivo.lipin.dlna.dmp.player.ILMediaPlayer;
import com.jalvivo.lipin.dlna.dmp.player.PlayerState;
import com.jalvivo.lipin.dlna.dmp.player.VideoPlayer;
import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.DisposableActivity;
import com.fennolor.fastscreen.tv.utils.BitmapUtils;
import com.talsarex.fastcast.dlna.dmr.MediaState;
import com.talsarex.fastcast.dlna.dmr.imp.DLNAInterfaceImp;
import com.talsarex.fastcast.player.activity.event.ExitEvent;
import com.structure.androidlib.frame.utils.CustomToast;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Implements both controller interfaces: the function_ side acts on the player, and the ui_ side
 * redraws views from the player's state.
 */
@SuppressLint("NewApi")
public class AudioPlayActivity extends DisposableActivity implements IMediaController.FunctionControl, IMediaController.UIControl {
    /**
     * Set in onCreate and cleared in exit and onDestroy, so getInstance returns null once the
     * screen is gone.
     */
    private static AudioPlayActivity instance = null;
    protected static String mPageName = AudioPlayActivity.class.getSimpleName();
    public static String TAG = AudioPlayActivity.class.getSimpleName();
    /**
     * Filled by getIntentData from the "playURI" and "name" extras; either is null when its extra
     * is absent.
     */
    String playURI;
    String name;
    TextView media_title;
    RelativeLayout rl_whole_layout;
    View loadingView;
    View tv_loading_percent;
    View tv_loading_rate;
    TextView mTextViewTime;
    TextView mTextViewLength;
    ImageButton mPauseButton;
    SeekBar mSeekBarProgress;
    AudioManager mAudioManager;
    /**
     * Maximum music-stream volume, read once in initUI; setVolumeActon scales it by a fraction and
     * the step adjuster uses it as the upper clamp.
     */
    double maxVolume;
    ImageView rl_bg_placard;
    /**
     * Two locally decoded backgrounds, picked at random on start and on each new URI, and recycled
     * in onDestroy.
     */
    Bitmap[] mBitmaps;
    private ScheduledExecutorService executorService;
    private Handler handler;
    private ImageOptions imageOptions;
    VideoPlayer player;
    /**
     * Last values read by ui_UpdateProgress and shared with the time-text, seek and completion
     * code; duration stays 0 until the first refresh tick while playing.
     */
    int position = 0;
    int duration = 0;
    int progress = 0;
    protected Timer timer;
    protected TimerTask refreshProgressAndrTimeTextTask;
    /**
     * True while a refresh task is scheduled; startTimerTask and stopTimerTask read and write it
     * under the activity lock.
     */
    protected boolean timerStart = false;
    private DeviceConfig tvInfo;
    /**
     * Tracks receiver registration so register and unregister run only once each, as onCreate,
     * onResume and onStop all touch it.
     */
    private boolean isRegister = false;
    /**
     * Counts Back presses: the first press only shows a toast, and any later press exits.
     */
    private int mBackCount;

    public static AudioPlayActivity getInstance() {
        return instance;
    }

    /**
     * Reads the title and stream URI from the intent; called for the launch intent and again for
     * each new one.
     */
    private void getIntentData(Intent newIntent) {
        name = newIntent.getStringExtra("name");
        playURI = newIntent.getStringExtra("playURI");

    }

    /**
     * Options for loading remote backgrounds in switchPicture: RGB_565 uses two bytes per pixel
     * instead of four, and musicbg0 is shown if a load fails.
     */
    private void initImageOptions() {
        imageOptions = new ImageOptions.Builder()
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
     * Views must be looked up before getIntentData runs, because the title is written into
     * media_title right after.
     */
    private void initUI() {
        media_title = findViewById(R.id.media_title);
        mTextViewTime = findViewById(R.id.current_time);
        mTextViewLength = findViewById(R.id.totle_time);
        mPauseButton = findViewById(R.id.play);
        mSeekBarProgress = findViewById(R.id.seekBar_progress);
        loadingView = findViewById(R.id.loadingView);
        tv_loading_percent = findViewById(R.id.tv_loading_percent);
        tv_loading_rate = findViewById(R.id.tv_loading_rate);
        mBitmaps = new Bitmap[]{
                BitmapUtils.loadBitmap(R.drawable.musicbg0, getResources()),
                BitmapUtils.loadBitmap(R.drawable.musicbg1, getResources()),

        };
        // nextInt over the array length picks index 0 or 1 for the two backgrounds.
        Random rand = new Random();
        int randNum = rand.nextInt(mBitmaps.length);
        rl_bg_placard = findViewById(R.id.rl_bg_placard);
        rl_bg_placard.setImageBitmap(mBitmaps[randNum]);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Intent intent = getIntent();
        getIntentData(intent);
        media_title.setText(name);

        // Focus is requested here and again on every start, so the listener below is active before
        // playback begins.
        mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Only a permanent focus loss pauses playback; transient losses and focus gains leave playback
     * as it is.
     */
    AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {

            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Pause playback
                if (function_IsPlaying())
                    function_PausePlay();
            }
        }
    };
    private PlayerBrocastReceiver playRecevieBrocast = new PlayerBrocastReceiver();

    /**
     * Creates the player through a Handler bound to the calling thread's looper, so
     * function_InitPlayer runs on that thread after the scheduled delay.
     */
    private void initialize_Player() {
        executorService = Executors.newScheduledThreadPool(1);
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                function_InitPlayer();
                return false;
            }
        });

        Runnable runnable = new Runnable() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };

        executorService.schedule(runnable, 1000,
                TimeUnit.MICROSECONDS);
    }


    /**
     * Created during activity construction on the main thread, so every case below runs on the
     * main thread, even when posted from the Timer or player callbacks.
     */
    @android.annotation.SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Progress is updated first because it reads position and duration, which the
                // time-text update then shows.
                case 1002: {

                    ui_UpdateProgress();
                    ui_UpdateTimeText();
                    AppLogger.log("ProcessTag", "更新播放进度和播放时间文本");
                    break;
                }
                case 1003: {
                    ui_UpdatePauseOrPlay();
                    AppLogger.log("ProcessTag", "更新播放暂停按钮状态");
                    break;
                }

                case 2000: {
                    function_AdjustVolume(2000, 1);
                    AppLogger.log("ProcessTag", "音量上调");
                    break;
                }
                case 2001: {
                    function_AdjustVolume(2001, 1);
                    AppLogger.log("ProcessTag", "音量下调");
                    break;
                }
                // Playback error: the toast is skipped while the screen is finishing, then
                // progress, times and the play button are reset.
                case 1004:
                    if (!isFinishing())
                        CustomToast.showToast( context, R.string.tip_media_player_error);
                    ui_ResetProgress();
                    ui_ResetTimeText();
                    ui_UpdatePauseOrPlay();
                    break;
                case 1005:
                    if (!isFinishing())
                        CustomToast.showToast(context, R.string.tip_media_unsupported_format);
                    break;
                // Sent when the error listener sees MEDIA_ERROR_UNKNOWN with extra 0.
                case 1006:
                    if (!isFinishing())
                        CustomToast.showToast(context, R.string.tip_no_available_media_resource);
                    ui_ResetProgress();
                    ui_ResetTimeText();
                    ui_UpdatePauseOrPlay();
                    break;
            }
        }
    };
    /**
     * Picks one of the local backgrounds at random; does nothing if they were never decoded.
     */
    private void switchNativePicture() {
        if (mBitmaps != null && mBitmaps.length > 0) {
            Random rand = new Random();
            int randNum = rand.nextInt(mBitmaps.length);
            rl_bg_placard.setImageBitmap(mBitmaps[randNum]);
        }
    }
    /**
     * Binds a random URL from AppState.pictureUrls into the background with imageOptions; a null
     * or empty list leaves the picture unchanged.
     */
    private void switchPicture() {
        if(null!= AppState.pictureUrls&&AppState.pictureUrls.size()>0){
            Random rand = new Random();
            int randNum = rand.nextInt(AppState.pictureUrls.size());

            AppLogger.print(AudioPlayActivity.TAG, AppState.pictureUrls.get(randNum));
            x.image().bind(rl_bg_placard, AppState.pictureUrls.get(randNum), imageOptions);
        }
    }

    /**
     * Reports STOP before tearing down, and drops queued handler messages so no refresh runs
     * against a destroyed player; the later onDestroy call to function_DestroyPlayer then returns
     * at its null check.
     */
    public void exit() {
        DLNAInterfaceImp.getInstance(getApplicationContext()).syncMediaPlayState(MediaState.STOP);
        mHandler.removeCallbacksAndMessages(null);
        instance = null;
        function_DestroyPlayer();
        finish();
        AppLogger.i("ProcessTag", "exit finished!");
    }

    /**
     * Steps the volume relative to its current level and clamps it to 0..maxVolume, e.g. with a
     * max of 15 and a current level of 15, action 2000 gives 16, which is clamped to 15. Step
     * values below 1 do nothing.
     */
    @Override
    public void function_AdjustVolume(int action, int stepValue) {

        if (mAudioManager == null)
            return;
        if (stepValue >= 1) {
            int currentVolume = (int) Math.round(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            int maxVolume = (int) Math.round(this.maxVolume);
            switch (action) {
                case 2000:
                    currentVolume += stepValue;
                    if (currentVolume > maxVolume)
                        currentVolume = maxVolume;
                    break;
                case 2001:
                    currentVolume -= stepValue;
                    if (currentVolume < 0)
                        currentVolume = 0;
                    break;
            }
            try {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLogger.log(TAG, "function_AdjustVolume");
        }
    }

    /**
     * Called after function_StopPlay from the completion listener, so the seek bar is forced to
     * 100 and the end time is shown after the stop has reset the state.
     */
    @Override
    public void function_CompletePlay() {
        ui_complete();
        DLNAInterfaceImp.getInstance(getApplicationContext()).syncMediaPlayState(MediaState.END_OF_MEDIA);
        mHandler.sendEmptyMessage(1001);
        AppLogger.log(TAG, "function_CompletePlay");
    }

    @Override
    public void function_DestroyPlayer() {
        if (player == null)
            return;
        // The timer is stopped here, as function_StopPlay skips it once the player is gone.
        stopTimerTask();
        player.exitPlayer();
        player = null;
        AppLogger.log(TAG, "function_DestroyPlayer");
    }

    /**
     * Listeners are registered before the source is set, so the prepared, error and info callbacks
     * of this load are caught; a second call returns while a player exists.
     */
    @Override
    public void function_InitPlayer() {
        if (player != null)
            return;
        player = new VideoPlayer(this);
        // Playback truly starts here, once the async source is ready, and the loading view is
        // hidden.
        player.getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.setPlayerState(PlayerState.PREPARED);
                ui_EndBuffer();
                function_StartPlay();
            }
        });
        player.getPlayer().setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

            }
        });
        // The state is set to COMPLETED before stopping, then completion reports END_OF_MEDIA
        // after the STOP sent by function_StopPlay.
        player.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                player.setPlayerState(PlayerState.COMPLETED);
                function_StopPlay();
                function_CompletePlay();
            }
        });
        // The buffered percentage is shown as the seek bar's secondary progress.
        player.getPlayer().setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mSeekBarProgress != null)
                    mSeekBarProgress.setSecondaryProgress(percent);
            }
        });
        // Maps the error to a toast message: 1006 only for MEDIA_ERROR_UNKNOWN with extra 0, and
        // 1004 for every other combination; both are posted 100 ms later.
        player.getPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int what, int extra) {
                AppLogger.d("onError", what + "," + extra);
                if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    mHandler.sendEmptyMessageDelayed(1004, 100);
                } else {
                    switch (extra) {
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                            mHandler.sendEmptyMessageDelayed(1004, 100);
                            break;
                        case 0:
                            mHandler.sendEmptyMessageDelayed(1006, 100);
                            break;
                        default:
                            mHandler.sendEmptyMessageDelayed(1004, 100);
                            break;
                    }
                }

                // Pauses and marks the player ERROR after the message is queued, so the delayed
                // reset sees a non-playing player and shows the play icon.
                function_PausePlay();
                AudioPlayActivity.this.player.setPlayerState(PlayerState.ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        // Drives the loading overlay: it is shown on buffering start, hidden on buffering end, and
        // fed bandwidth and percent values by the player's own info codes.
        player.getPlayer().setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                AppLogger.log("onInfo", what);
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START://701
                        ui_StartBuffer();
                        AppLogger.log("onInfo", "缓存开始：PlayerState.BUFFERING");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END://702
                        ui_EndBuffer();
                        AppLogger.log("onInfo", "缓存结束：PlayerState.PLAYING");
                        break;
                    case ILMediaPlayer.Info.MEDIA_INFO_NETWORK_BANDWIDTH:
                        ui_BufferingRate(extra);
                        AppLogger.log("onInfo", "媒体信息的网络带宽：" + extra);
                        break;
                    case ILMediaPlayer.Info.MEDIA_INFO_BUFFERING_ING:
                        ui_BufferingPercent(extra);
                        AppLogger.log("onInfo", "缓存中：");
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://3
                        AppLogger.log("onInfo", "播放中：PlayerState.PLAYING");
                        break;
                }
                return true;
            }
        });
        // Playback resumes after every finished seek, including seeks made while paused.
        player.getPlayer().setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                function_StartPlay();
            }
        });
        // The stream type is set before the source is loaded; function_StartPlay is then called at
        // once, and onPrepared calls it again when the source is ready.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setPlaySourceAsync(playURI);
        function_StartPlay();
    }

    /**
     * Returns false while no player exists, so the toggle and refresh code treat that as not
     * playing.
     */
    @Override
    public boolean function_IsPlaying() {
        if (player == null)
            return false;
        AppLogger.log(TAG, "function_IsPlaying");
        return player.isPlaying();
    }

    /**
     * Order: pause the player, stop the refresh timer, report PAUSE, then post 1003 so the button
     * shows the play icon.
     */
    @Override
    public void function_PausePlay() {
        if (player == null)
            return;
        player.pausePlay();
        stopTimerTask();
        DLNAInterfaceImp.getInstance(getApplicationContext()).syncMediaPlayState(MediaState.PAUSE);
        mHandler.sendEmptyMessage(1003);
        mHandler.sendEmptyMessage(1001);
        AppLogger.log(TAG, "function_PausePlay");
    }

    /**
     * Negative positions are ignored; the reported duration is the last one cached by
     * ui_UpdateProgress, and it stays 0 before the first tick.
     */
    @Override
    public void function_SeekTo(int pos) {
        if (player == null || pos < 0)
            return;
        player.seekTo(pos);
        DLNAInterfaceImp.getInstance(getApplicationContext()).updatePlayProgress(pos, duration);
        AppLogger.log(TAG, "function_SeekTo");
    }

    /**
     * Safe to call repeatedly because startTimerTask ignores a second start; focus is requested
     * again on each start.
     */
    @Override
    public void function_StartPlay() {
        if (player == null)
            return;
        player.startPlay();
        startTimerTask();
        DLNAInterfaceImp.getInstance(getApplicationContext()).syncMediaPlayState(MediaState.START);
        mHandler.sendEmptyMessage(1003);
        mHandler.sendEmptyMessageDelayed(1000, 5000);
        AppLogger.log(TAG, "function_StartPlay");
        mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Also called from onStop, so leaving the screen stops playback; it reports STOP and refreshes
     * the button.
     */
    @Override
    public void function_StopPlay() {
        if (player == null)
            return;
        player.stopPlay();
        stopTimerTask();
        DLNAInterfaceImp.getInstance(getApplicationContext()).syncMediaPlayState(MediaState.STOP);
        mHandler.sendEmptyMessage(1003);
        mHandler.sendEmptyMessage(1001);
        AppLogger.log(TAG, "function_StopPlay");
    }

    /**
     * Forwards the position and duration to DLNAInterfaceImp; the ui_ methods use it for reset,
     * tick and completion.
     */
    public void notifyDLNAPosition(int currentPosition, int duration) {
        DLNAInterfaceImp.getInstance(getApplicationContext()).updatePlayProgress(currentPosition, duration);
    }

    /**
     * Window features and flags must be set before setContentView, and initUI needs the inflated
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.RGB_888);

        tvInfo = AppState.getServerInfo();
        setContext(this);
        setContentView(R.layout.activity_audio_gplayer);
        initImageOptions();
        initUI();

        // The player is created off the main thread, so onCreate returns before it exists; code
        // that runs early meets a null player and returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                function_InitPlayer();
            }
        }).start();
        if (!isRegister) {
            registerBrocast();
        }
        AppLogger.i("ProcessTag", "onCreate finished!");

        // Paired with the unregister at the start of onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Releases focus, the player and queued messages before recycling the bitmaps, so no refresh
     * or error message runs after teardown.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        if (isRegister) {
            unregisterBrocast();
        }
        mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        function_DestroyPlayer();
        mHandler.removeCallbacksAndMessages(null);
        instance = null;
        // Recycled bitmaps must not be drawn again; after this, nothing in the shown code uses
        // them.
        if(null!=mBitmaps&&mBitmaps.length>0){
            for(int i=0;i<mBitmaps.length;i++){
                mBitmaps[i].recycle();
            }
        }
        super.onDestroy();
        AppLogger.i("ProcessTag", "onDestroy finished!");
    }

    /**
     * Any ExitEvent with a non-zero type closes the screen; type 0 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventExit(ExitEvent event) {
        if (event.getType() != 0) {
            runOnUiThread(() -> finish());
        }
    }

    /**
     * Volume keys are routed through mHandler so each press becomes one step of the volume
     * adjuster.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mBackCount > 0) {
                    exit();
                } else {
                    mBackCount++;
                    if (!isFinishing())
                        CustomToast.showToast(context, R.string.player_exit);

                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mHandler.sendEmptyMessage(2001);
                // Consumed, so the platform does not step the volume again.
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mHandler.sendEmptyMessage(2000);
                return true;
        }
        AppLogger.i("ProcessTag", "onKeyDown finished!");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every key-up is consumed; Enter, D-pad centre and play/pause toggle between pause and start.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AppLogger.i("ProcessTag", "onKeyUp keyCode = " + keyCode);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                AppLogger.i("ProcessTag", "onKeyUp 按了回车键!");
                if (function_IsPlaying()) {
                    function_PausePlay();
                }

                else {
                    function_StartPlay();
                }
                break;
        }
        AppLogger.i("ProcessTag", "onKeyUp finished!");
        return true;
    }

    /**
     * Reuses the existing player for a new URI: it stops the refresh timer, shows the loading view
     * and loads the source async, and onPrepared then starts playback. With no player yet, only
     * the title and background change.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        getIntentData(newIntent);
        media_title.setText(name);

        if (player != null) {
            stopTimerTask();
            ui_StartBuffer();
            player.setPlaySourceAsync(playURI);
        }

        switchNativePicture();
        AppLogger.i("onNewIntent", playURI);
        AppLogger.i("onNewIntent", name);
        AppLogger.i("onNewIntent", "onNewIntent finished!");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.i("ProcessTag", "onPause finished!");
    }

    /**
     * Registers the receiver again after onStop unregistered it, so commands are handled whenever
     * the screen is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isRegister) {
            registerBrocast();
        }
        AppLogger.i("ProcessTag", "onResume finished!");
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.i("ProcessTag", "onStart finished!");
    }

    /**
     * Stops playback before the receiver is dropped, so the STOP report goes out while the screen
     * is leaving the foreground.
     */
    @Override
    protected void onStop() {
        function_StopPlay();
        super.onStop();
        if (isRegister) {
            unregisterBrocast();
        }
        AppLogger.i("ProcessTag", "onStop finished!");
    }

    /**
     * Only broadcasts with this one action string reach playRecevieBrocast.
     */
    public void registerBrocast() {
        isRegister = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvivo.lipin.dlna.dmr.action");
        registerReceiver(playRecevieBrocast, filter);
        AppLogger.i("ProcessTag", "registerBrocast finished!");
    }

    /**
     * Stores into the inherited context field that the toast calls use.
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Same steps as onNewIntent, exposed so code holding getInstance can switch the stream without
     * a new intent.
     */
    public void setNewPlayUri(Intent newIntent) {
        getIntentData(newIntent);
        media_title.setText(name);

        if (player != null) {
            stopTimerTask();
            ui_StartBuffer();
            player.setPlaySourceAsync(playURI);
        }

        switchNativePicture();
        AppLogger.i("setNewPlayUri", playURI);
        AppLogger.i("setNewPlayUri", name);

        AppLogger.i("setNewPlayUri", "setNewPlayUri finished!");

    }

    /**
     * The timerStart flag keeps repeated starts, from the player thread and the main thread, from
     * scheduling a second task. The first tick comes after 1 s, then once per second.
     */
    protected synchronized void startTimerTask() {
        if (timerStart)
            return;
        if (timer == null) {
            timer = new Timer("进度条和时间文本刷新");// 实例化Timer类
        }
        // A task that is still unused is kept for reuse; after a stop, both the Timer and the task
        // are null and are built fresh.
        if (refreshProgressAndrTimeTextTask == null) {
            refreshProgressAndrTimeTextTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(1002);
                }
            };
        }
        if (timer != null) {
            timer.scheduleAtFixedRate(refreshProgressAndrTimeTextTask, 1000,
                    1000);
            timerStart = true;
        }
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled to make the
     * next start build new ones.
     */
    protected synchronized void stopTimerTask() {
        if (!timerStart)
            return;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (refreshProgressAndrTimeTextTask != null) {
            refreshProgressAndrTimeTextTask.cancel();
            refreshProgressAndrTimeTextTask = null;
        }
        timerStart = false;
    }

    @Override
    public void ui_BufferingPercent(int percent) {
        TextView tvPercent = (TextView) tv_loading_percent;
        tvPercent.setText(percent + "%");
    }

    /**
     * Divides the value by 8192 before showing it as KB/s, e.g. 819200 gives "100KB/s".
     */
    @Override
    public void ui_BufferingRate(int rate) {
        int KB = rate / (1024 * 8);
        TextView tvRate = (TextView) tv_loading_rate;
        tvRate.setText(KB + "KB/s");
    }

    /**
     * Shows 100% before hiding the overlay, so the next time it appears it starts from this value
     * until ui_StartBuffer clears it.
     */
    @Override
    public void ui_EndBuffer() {
        TextView tvPercent = (TextView) tv_loading_percent;
        tvPercent.setText("100%");
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void ui_HideControl() {
    }

    /**
     * Resets the bar and reports position 0 and duration 0, but only while a player exists.
     */
    @Override
    public void ui_ResetProgress() {
        if (player != null) {
            mSeekBarProgress.setProgress(0);
            notifyDLNAPosition(0, 0);
        }
    }

    /**
     * The length text keeps the last cached duration while the current time shows zero.
     */
    @Override
    public void ui_ResetTimeText() {
        if (player != null) {
            mTextViewTime
                    .setText(NetworkUtils2.formatDuration(0));
            mTextViewLength
                    .setText(NetworkUtils2.formatDuration(duration));
        }
    }

    @Override
    public void ui_ShowControl() {
    }

    /**
     * Clears the old percent and rate texts so stale values are not shown while the new load
     * buffers.
     */
    @Override
    public void ui_StartBuffer() {
        TextView tvPercent = (TextView) tv_loading_percent;
        tvPercent.setText("");
        TextView tvRate = (TextView) tv_loading_rate;
        tvRate.setText("");
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The play icon means playback is paused or stopped, and the pause icon means it is playing.
     */
    @Override
    public void ui_UpdatePauseOrPlay() {
        if (player == null || mPauseButton == null)
            return;
        int res = 0;
        if (!function_IsPlaying()) {
            res = R.drawable.button_play;
        } else {
            res = R.drawable.button_pause;
        }
        mPauseButton.setBackgroundResource(res);
    }

    /**
     * Runs only while playing, and a zero duration is skipped to avoid dividing by zero; e.g.
     * position 45000 and duration 180000 give (45000*100)/180000 = 25.
     */
    @Override
    public void ui_UpdateProgress() {
        if (!function_IsPlaying())
            return;
        position = player.getCurrentPosition();
        duration = player.getDuration();
        if (duration == 0)
            return;
        progress = (position * 100) / duration;
        mSeekBarProgress.setProgress(progress);
        notifyDLNAPosition(position, duration);
    }

    /**
     * Shows the position and duration cached by ui_UpdateProgress on the same tick.
     */
    @Override
    public void ui_UpdateTimeText() {
        if (!function_IsPlaying())
            return;
        mTextViewTime.setText(NetworkUtils2
                .formatDuration(position));
        mTextViewLength
                .setText(NetworkUtils2.formatDuration(duration));
    }

    /**
     * Forces the bar to 100 and reports position equal to duration, using the last cached
     * duration.
     */
    @Override
    public void ui_complete() {
        if (player != null) {
            mSeekBarProgress.setProgress(100);
            mTextViewTime.setText(NetworkUtils2.formatDuration(duration));
            notifyDLNAPosition(duration, duration);
        }
    }

    /**
     * Clears the flag first; onDestroy and onStop call this only while isRegister is true, because
     * unregistering an unregistered receiver throws.
     */
    public void unregisterBrocast() {
        isRegister = false;
        unregisterReceiver(playRecevieBrocast);
        AppLogger.i("ProcessTag", "unregisterBrocast finished!");
    }

    /**
     * Sets an absolute stream volume; negative values are ignored.
     */
    @Override
    public void function_AdjustVolume(int value) {
        if (mAudioManager == null)
            return;
        if (value >= 0) {

            try {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_SHOW_UI);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLogger.log(TAG, "function_AdjustVolume");
        }
    }

    /**
     * Maps each command hook of the base receiver onto the matching player method.
     */
    class PlayerBrocastReceiver extends ActionPlayerBroadcastReceiver {

        @Override
        protected void pauseAction() {
            function_PausePlay();
            AppLogger.log("ProcessTag", "pause");
        }

        @Override
        protected void playAction() {
            function_StartPlay();
            AppLogger.log("onNewIntent", "play and playURI = " + playURI);
        }

        @Override
        protected void seekAction() {
            // A missing "position" extra gives 0, which seeks to the start.
            int position = mIntent.getIntExtra("position", 0);
            function_SeekTo(position);
            AppLogger.log("ProcessTag", "seekTo");
        }

        @Override
        protected void setVolumeActon() {
            double value = mIntent.getDoubleExtra("volume", 0);
            // The "volume" extra is a fraction of the maximum, e.g. 0.5 with a max of 15 gives
            // round(7.5) = 8; a missing extra gives 0.
            int volume = (int) Math.round(value * maxVolume);
            function_AdjustVolume(volume);
            AppLogger.log("ProcessTag", "setVolume");
        }

        @Override
        protected void stopAction() {
            function_StopPlay();
            AppLogger.log("onNewIntent", "stop");
        }
    }
}
