/*
 * Shows a full-screen video player that plays the URI and title passed in its launching intent and
 * reports its playback state and progress to a DLNA renderer singleton. Setup runs in order:
 * onCreate builds the views, and the TextureView callback creates the player once a surface
 * exists. The player's listeners feed the function_ and ui_ methods. Calls from timer tasks,
 * player callbacks, key presses and broadcast commands turn into messages on mHandler, which
 * updates the views. A one-second timer runs only while playing and refreshes the seek bar, time
 * text and DLNA position. New intents, lifecycle stops and exit events reset, stop or tear down
 * the player, with isRegister and timerStart guarding double registration and double scheduling.
 */
package com.talsarex.fastcast.player.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import model.DeviceConfig;
import state.AppState;
import netutil.NetworkUtils2;
import common.log.AppLogger;

import com.jalvivo.lipin.dlna.dmp.broadcast.ActionPlayerBroadcastReceiver;
import com.jalvivo.lipin.dlna.dmp.player.PlayerState;
import com.jalvivo.lipin.dlna.dmp.player.ILMediaPlayer;
import com.jalvivo.lipin.dlna.dmp.player.VideoPlayer;
import com.fennolor.fastscreen.dlna.dmp.activity.VideoPlayerActivity;
import com.fennolor.fastscreen.tv.R;
import com.talsarex.fastcast.dlna.dmr.MediaState;
import com.talsarex.fastcast.dlna.dmr.imp.DLNAInterfaceImp;
import com.jalvivo.lipin.dlna.dmp.player.IMediaController;
import com.talsarex.fastcast.player.activity.event.ExitEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The function_ methods drive the player and the DLNA state, and the ui_ methods only touch views.
 */
public class VideoPlayActivity extends Activity implements IMediaController.FunctionControl, IMediaController.UIControl {

    public static String TAG = VideoPlayerActivity.class.getSimpleName();
    SeekBar mSeekBarProgress;
    TextView mTextViewTime;
    TextView mTextViewLength;
    ImageButton mPauseButton;
    TextureView gltextureview;
    RelativeLayout rl_whole_layout;
    TextView media_title;
    AudioManager mAudioManager;
    protected Timer timer;
    protected SurfaceHolder holder;
    private View mLoadingView;
    double maxVolume;
    /**
     * Counts BACK presses: the first press shows a toast and the second calls exit(); nothing in
     * this class resets it.
     */
    private int mBackCount;
    /**
     * Keeps register and unregister calls paired, since onCreate and onStart can both register and
     * onStop and onDestroy can both unregister. Unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private boolean isRegister = false;
    /**
     * Main-thread dispatcher for the numeric commands posted from key handlers, player callbacks
     * and the timer thread. 2000/2001 step the volume, 1000/1001 hide or show the control bar,
     * 1002 refreshes progress, 1003 updates the play/pause icon, 1004–1006 toast an error, and
     * 1007/1008 start or end the buffering display.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The flag of 1 passes function_AdjustVolume's flag < 1 guard, so one step is
                // applied per key release.
                case 2000:
                    function_AdjustVolume(2000, 1);
                    AppLogger.log("ProcessTag", "音量上调");
                    break;

                case 2001:
                    function_AdjustVolume(2001, 1);
                    AppLogger.log("ProcessTag", "音量下调");
                    break;

                // Posted with a 5000 ms delay by function_StartPlay. ui_ShowControl removes
                // pending copies so the bar stays visible after a pause or stop.
                case 1000:
                    ui_HideControl();
                    AppLogger.log("ProcessTag", "隐藏控制栏");
                    break;

                case 1001:
                    ui_ShowControl();
                    AppLogger.log("ProcessTag", "显示控制栏");
                    break;

                // Progress must run first, because it refreshes the cached position and duration
                // that the time text then shows.
                case 1002:
                    ui_UpdateProgress();
                    ui_UpdateTimeText();
                    break;

                case 1003:
                    ui_UpdatePauseOrPlay();
                    AppLogger.log("ProcessTag", "更新播放暂停按钮状态");
                    break;

                // Toasts are skipped while finishing so no toast is shown from a closing activity.
                // The resets only act if a player still exists.
                case 1004:
                    if (!isFinishing())
                        Toast.makeText(VideoPlayActivity.this, "" + getResources().getString(R.string.tip_media_player_error), Toast.LENGTH_SHORT).show();
                    ui_ResetProgress();
                    ui_ResetTimeText();
                    ui_UpdatePauseOrPlay();
                    break;

                case 1005:
                    if (!isFinishing())
                        Toast.makeText(VideoPlayActivity.this, R.string.tip_media_unsupported_format, Toast.LENGTH_SHORT).show();
                    break;

                case 1006:
                    if (!isFinishing())
                        Toast.makeText(VideoPlayActivity.this, R.string.tip_no_available_media_resource, Toast.LENGTH_SHORT).show();
                    ui_ResetProgress();
                    ui_ResetTimeText();
                    ui_UpdatePauseOrPlay();
                    break;

                // Buffering start and end arrive from the player's info listener and are routed
                // here so the view changes run on the main thread.
                case 1007:
                    ui_StartBuffer();
                    break;
                case 1008:
                    ui_EndBuffer();
                    break;
            }

        }

    };
    /**
     * Last values read by ui_UpdateProgress, in milliseconds, with progress in percent. duration
     * is reused by seek notifications and the time texts until the next refresh.
     */
    int position = 0;
    int duration = 0;
    int progress = 0;
    View rootView;
    String playURI;
    String name;
    VideoPlayer player;
    int videoWidth = 0;
    int videoHeight = 0;
    /**
     * The small buffering overlay, separate from mLoadingView, which is shown only on the first
     * buffering of each source.
     */
    View loadingView, tv_loading_percent, tv_loading_rate;
    protected boolean timerStart = false;
    /**
     * True until the first ui_StartBuffer of a source. onNewIntent and onStop set it back so the
     * full loading view shows again for the next source.
     */
    private boolean isFirstPlay = true;
    private DeviceConfig tvInfo;

    /**
     * Updates the network-speed text and reposts itself every 2000 ms. It keeps running from
     * ui_StartBuffer until ui_EndBuffer removes it.
     */
    private Runnable onShowNetSpeed = new Runnable() {

        @Override
        public void run() {
            NetworkUtils2.showNetSpeed((TextView) tv_loading_rate, VideoPlayActivity.this);
            mHandler.postDelayed(onShowNetSpeed, 2000);
        }
    };

    private PlayerBrocastReceiver playRecevieBrocast = new PlayerBrocastReceiver();

    /**
     * Absent extras leave name and playURI null. The title then shows empty text.
     */
    private void getIntentData(Intent intent) {
        name = intent.getStringExtra("name");
        playURI = intent.getStringExtra("playURI");
    }

    /**
     * View lookups come first because ui_StartBuffer writes to the loading texts. The intent is
     * read before the title is set.
     */
    @SuppressLint("InflateParams")
    private void initUI() {
        mLoadingView = findViewById(R.id.loading_view);
        rl_whole_layout = findViewById(R.id.rl_whole_layout);
        media_title = findViewById(R.id.media_title);
        mTextViewTime = findViewById(R.id.current_time);
        mTextViewLength = findViewById(R.id.totle_time);
        mPauseButton = findViewById(R.id.play);
        mSeekBarProgress = findViewById(R.id.seekBar_progress);
        loadingView = findViewById(R.id.loadingView);
        tv_loading_percent = findViewById(R.id.tv_loading_percent);
        tv_loading_rate = findViewById(R.id.tv_loading_rate);
        // isFirstPlay is still true here, so this call also shows the full loading view.
        ui_StartBuffer();
        gltextureview = findViewById(R.id.gp_textureview);
        gltextureview.setSurfaceTextureListener(mSurfaceTextureListener);

        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        getIntentData(getIntent());
        media_title.setText(name);
        mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private Surface mSurface;
    /**
     * Player creation waits for this callback, so the player is never built before a Surface
     * exists for it.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The Surface wraps the texture and is kept so a player created later can be given it
            // in function_InitPlayer.
            mSurface = new Surface(surface);
            AppLogger.log(TAG, "onSurfaceTextureAvailable");
            if (null != player){
                player.setSurface(mSurface);
            }else {
                // On first availability the player is built on a new thread. The source is
                // prepared asynchronously, and the prepared listener later starts playback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        function_InitPlayer();
                    }
                }).start();
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            AppLogger.log(TAG, "onSurfaceTextureDestroyed");
            if (null != player) {
                player.stopPlay();
            }
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            AppLogger.log(TAG, "onSurfaceTextureSizeChanged :width" + width + " //height:" + height);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {


        }
    };

    /**
     * Letterboxes the video inside the screen size held in AppState by setting equal margins on
     * the TextureView. A portrait video gets left and right margins, and any other gets top and
     * bottom margins.
     */
    protected void changeVideoSizeforTextureView() {
        RelativeLayout.LayoutParams params;
        int marginWidth, marginHeight;
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        // Example: a 720×1280 video on a 1920×1080 screen scales to 1080*720/1280 = 607 px wide,
        // giving margins of (1920-607)/2 = 656 px each side.
        if (videoWidth < videoHeight) {

            try {
                marginWidth = AppState.screenHeight * videoWidth / videoHeight;
                marginWidth = (AppState.screenWidth - marginWidth) / 2;
            } catch (Exception e) {
                e.printStackTrace();
                // Integer division by a zero video height throws ArithmeticException. The catch
                // then uses half the screen width as the margin.
                marginWidth = AppState.screenWidth / 2;
            }
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            // A negative margin means the scaled video is wider than the screen, so it is clamped
            // to fill edge to edge.
            if (marginWidth < 0)
                marginWidth = 0;
            params.setMargins(marginWidth, 0, marginWidth, 0);
            if (gltextureview != null)
                gltextureview.setLayoutParams(params);
            AppLogger.print(TAG, "onVideoSizeChanged 竖屏录制的视频");
            AppLogger.print(TAG, "widthMargin:" + marginWidth);
        } else {

            // Example: a 1920×800 video on a 1920×1080 screen scales to 800 px tall, giving
            // (1080-800)/2 = 140 px top and bottom.
            try {
                marginHeight = AppState.screenWidth * videoHeight / videoWidth;
                marginHeight = (AppState.screenHeight - marginHeight) / 2;
            } catch (Exception e) {
                e.printStackTrace();
                marginHeight = AppState.screenHeight / 2;
            }
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            if (marginHeight < 0)
                marginHeight = 0;
            params
                    .setMargins(
                            0,
                            marginHeight,
                            0,
                            marginHeight);
            if (gltextureview != null)
                gltextureview.setLayoutParams(params);
            AppLogger.print(TAG, "onVideoSizeChanged 横屏录制的视频");
            AppLogger.print(TAG, "heightMargin:" + marginHeight);
        }
    }

    /**
     * Reports STOP to DLNA before teardown and clears queued handler work, so delayed hide or
     * error messages do not run against a released player.
     */
    public void exit() {
        DLNAInterfaceImp.getInstance(getApplicationContext()).syncMediaPlayState(MediaState.STOP);
        // Clears every queued message and runnable, including the onShowNetSpeed loop.
        mHandler.removeCallbacksAndMessages(null);
        finish();
        function_DestroyPlayer();
        AppLogger.i("ProcessTag", "exit finished!");
    }

    @Override
    public void function_AdjustVolume(int state, int flag) {
        if (mAudioManager == null || flag < 1)
            return;

        Math.round((double) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        Math.round(maxVolume);
        switch (state) {
            case 2000:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;

            case 2001:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
        }
        AppLogger.log(TAG, "function_AdjustVolume");
    }

    @Override
    public void function_AdjustVolume(int value) {
        if (mAudioManager == null || value < 0)
            return;
        try{
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_SHOW_UI);
        }catch (Exception e){
            e.printStackTrace();
        }
        AppLogger.log(TAG, "function_AdjustVolume");
    }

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

    @Override
    public void function_InitPlayer() {
        if (player != null)
            return;

        player = new VideoPlayer(VideoPlayActivity.this);
        // If the Surface is not ready yet, onSurfaceTextureAvailable attaches it later through
        // setSurface.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != mSurface) {
                player.setSurface(mSurface);
            }
        }
        // Playback begins only from here, after the asynchronous prepare finishes, whether the
        // source came from init, onNewIntent or onStart.
        player.getPlayer().setOnPreparedListener(mp -> {
            // 加载视频文件成功，准备成功
            AppLogger.log(TAG, "准备结束>>>");
            player.setPlayerState(PlayerState.PREPARED);
            ui_EndBuffer();
            function_StartPlay();
        });

        // Zero sizes are skipped because changeVideoSizeforTextureView divides by the video
        // dimensions.
        player.getPlayer().setOnVideoSizeChangedListener((mp, width, height) -> {
            // 从视频文件获取视频的大小
            if (width == 0 || height == 0) {
                AppLogger.d(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            } else {
                changeVideoSizeforTextureView();
            }
        });

        // Stopping first cancels the refresh timer, so the completed state set by ui_complete is
        // not overwritten by a later progress tick.
        player.getPlayer().setOnCompletionListener(mp -> {
            // 播放完毕回调
            player.setPlayerState(PlayerState.COMPLETED);
            AppLogger.log(TAG, "onCompletion>>>");
            function_StopPlay();
            function_CompletePlay();
        });

        player.getPlayer().setOnBufferingUpdateListener((mp, percent) -> {
            // 更新缓冲的百分比
            if (mSeekBarProgress != null) {
                mSeekBarProgress.setSecondaryProgress(percent);
                AppLogger.log(TAG, "视频的缓冲进度>>>" + percent);
            }
        });
        // An error is toasted unless it is MEDIA_ERROR_UNKNOWN with extra 0, and playback is
        // always paused and marked ERROR. Returning true marks the error handled, so MediaPlayer
        // does not also call the completion listener.
        player.getPlayer().setOnErrorListener((mp, what, extra) -> {
                AppLogger.d("onError", what + "," + extra);
                // 未知错误且无附加码时不提示
                if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    mHandler.sendEmptyMessageDelayed(1004, 100);
                } else if (extra != 0) {
                    mHandler.sendEmptyMessageDelayed(1004, 100);
                }
                function_PausePlay();
                player.setPlayerState(PlayerState.ERROR);
                return true;
        });
        // Buffering start and end are posted to mHandler, while the percent and bandwidth values
        // are written to the views directly.
        player.getPlayer().setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                AppLogger.log("onInfo", what);
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
//                      视频不能立即播放，需要暂停并等待缓存。
                        mHandler.sendEmptyMessage(1007);
                        AppLogger.log("onInfo", "缓存开始：PlayerState.BUFFERING");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
//                     视频已缓冲完成，继续播放
                        mHandler.sendEmptyMessage(1008);
                        AppLogger.log("onInfo", "缓存结束：PlayerState.PLAYING");
                        break;
                    // For this info code the extra carries the buffering percentage shown in the
                    // overlay.
                    case ILMediaPlayer.Info.MEDIA_INFO_BUFFERING_ING:
//                      缓冲百分比
                        ui_BufferingPercent(extra);
                        AppLogger.log("onInfo", "缓存中：");
                        break;
                    case ILMediaPlayer.Info.MEDIA_INFO_NETWORK_BANDWIDTH:
//                     网络带宽
                        ui_BufferingRate(extra);
                        AppLogger.log("onInfo", "媒体信息的网络带宽：" + extra);
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
//                      当第一次渲染开始的时候。
                        AppLogger.log("onInfo", "播放中：PlayerState.PLAYING");
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Each finished seek resumes playback, so seeking a paused video also starts it.
        player.getPlayer().setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                function_StartPlay();
            }
        });

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Prepare runs in the background and completion arrives in the prepared listener above.
        player.setPlaySourceAsync(playURI);
        AppLogger.log(TAG, "function_InitPlayer");
    }

    @Override
    public boolean function_IsPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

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
     * Every progress, seek and reset path reports to the DLNA renderer through this call.
     */
    public void notifyDLNAPosition(int position, int duration) {
        DLNAInterfaceImp.getInstance(getApplicationContext()).updatePlayProgress(position, duration);
    }

    @Override
    public void function_SeekTo(int seekTime) {
        if (player == null || seekTime < 0)
            return;
        player.seekTo(seekTime);
        notifyDLNAPosition(seekTime, duration);
        AppLogger.log(TAG, "function_SeekTo");
    }

    @Override
    public void function_StartPlay() {
        if (player == null)
            return;
        player.startPlay();
        startTimerTask();
        DLNAInterfaceImp.getInstance(getApplicationContext()).syncMediaPlayState(MediaState.START);
        mHandler.sendEmptyMessage(1003);
        // Controls auto-hide 5 seconds after playback starts unless ui_ShowControl cancels it.
        mHandler.sendEmptyMessageDelayed(1000, 5000);
        AppLogger.log(TAG, "function_StartPlay");
        mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                // (需要永久获取焦点)
                AudioManager.AUDIOFOCUS_GAIN);
    }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_gplayer_mt5655);
        initUI();
        // isRegister starts false, so this registers. onStart then skips its own registration.
        if (!isRegister) {
            registerBrocast();
        }
        AppLogger.i("ProcessTag", "onCreate finished!");
        // Subscribes onEventExit. onDestroy unregisters it so the bus no longer holds this
        // activity.
        EventBus.getDefault().register(this);//注册全局总线

    }

    @Override
    protected void onDestroy() {
        AppLogger.i(TAG, "onDestroy start ");
        if (isRegister) {
            unregisterBrocast();
        }
        // Abandons the focus requested in initUI and on every start, so the focus listener is no
        // longer called.
        mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        function_DestroyPlayer();
        mHandler.removeCallbacksAndMessages(null);
        ui_HideControl();
        ui_EndBuffer();
        EventBus.getDefault().unregister(this);//解除注册
        super.onDestroy();
        AppLogger.i("ProcessTag", "onDestroy finished!");
        AppLogger.i(TAG, "onDestroy finished! ");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventExit(ExitEvent exitEvent) {
        if (exitEvent.getType() != 0) {
            runOnUiThread(() -> {
                Log.d(TAG, "onEventExit: ");
                exit();
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.i("ProcessTag", "onKeyDown keyCode = " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回
                // mBackCount is never reset, so after one BACK press every later BACK exits.
                if (mBackCount > 0) {
                    this.exit();
                } else {
                    ++mBackCount;
                    if (!VideoPlayActivity.this.isFinishing())
                        Toast.makeText(VideoPlayActivity.this, R.string.player_exit, Toast.LENGTH_SHORT).show();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Adjusted in onKeyUp; consumed here so the platform does not step it as well.
                return true;
        }
        AppLogger.i("ProcessTag", "onKeyDown finished!");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AppLogger.i("ProcessTag", "onKeyUp keyCode = " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                //调高音量
                mHandler.sendEmptyMessage(2000);
                AppLogger.i("ProcessTag", "onKeyUp finished!");
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                //调低音量
                mHandler.sendEmptyMessage(2001);
                AppLogger.i("ProcessTag", "onKeyUp finished!");
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // 播放与暂停切换
                AppLogger.i("ProcessTag", "onKeyUp 按了回车键!");
                // With no player this reports false, and function_StartPlay then returns at once.
                if (function_IsPlaying()) {
                    function_PausePlay();
                } else {
                    function_StartPlay();
                }
        }
        // Every key release is reported as handled, so none reaches the default handling.
        AppLogger.i("ProcessTag", "onKeyUp finished!");
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        getIntentData(intent);
        // getIntentData has already replaced playURI, so either branch uses the new address.
        if (player != null) {
            player.stopPlay();
        } else {
            function_InitPlayer();
        }
        media_title.setText(name);
        if (null != player) {
            isFirstPlay = true;
            stopTimerTask();
            ui_StartBuffer();
            ui_ResetProgress();
            ui_ResetTimeText();
            // The player is checked again when the delayed task runs, because exit or onDestroy
            // may have released it during the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLogger.log(TAG, "setPlaySourceAsync>>22>");
                    if (null != player) {
                        player.setPlaySourceAsync(playURI);
                    }
                }
            }, 1000);
        }
        AppLogger.i("onNewIntent", playURI);
        AppLogger.i("onNewIntent", name);
        AppLogger.i("onNewIntent", "onNewIntent finished!");
    }

    @Override
    protected void onStart() {
        if (player != null) {
            stopTimerTask();
            ui_StartBuffer();
            ui_ResetProgress();
            ui_ResetTimeText();
            player.setPlaySourceAsync(playURI);
        }
        // With an existing player this starts it before the new prepare completes; the prepared
        // listener starts it again afterwards.
        function_StartPlay();
        if (!isRegister) {
            registerBrocast();
        }
        super.onStart();
        AppLogger.i("ProcessTag", "onStart finished!");
    }

    @Override
    protected void onStop() {
        AppLogger.i(TAG, "onStop start");
        isFirstPlay = true;
        function_StopPlay();
        if (isRegister) {
            unregisterBrocast();
        }
        super.onStop();
        // When exit() caused this stop, isFinishing is already true, so exit is not entered twice.
        if (!VideoPlayActivity.this.isFinishing())
            exit();
        AppLogger.i(TAG, "onStop finished!");
    }

    /**
     * Listens for the DLNA renderer's action broadcast that carries play, pause, seek, volume and
     * stop commands to PlayerBrocastReceiver.
     */
    public void registerBrocast() {
        isRegister = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvivo.lipin.dlna.dmr.action");
        registerReceiver(playRecevieBrocast, filter);
        AppLogger.i("ProcessTag", "registerBrocast finished!");
    }

    /**
     * timerStart prevents a second schedule on the same Timer. Both Timer and TimerTask are
     * rebuilt after a stop, because a cancelled one cannot be scheduled again.
     */
    protected void startTimerTask() {
        if (timerStart)
            return;

        // stopTimerTask sets both to null, so a start after a stop always creates fresh ones.
        if (timer == null)
            timer = new Timer("进度条和时间文本刷新");
        if (refreshProgressAndrTimeTextTask == null) {
            refreshProgressAndrTimeTextTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread, so it only posts 1002 and leaves
                    // the view updates to the main thread.
                    mHandler.sendEmptyMessage(1002);
                }
            };
        }

        if (timer != null) {
            timer.scheduleAtFixedRate(refreshProgressAndrTimeTextTask, 1000, 1000);
            timerStart = true;
        }
    }

    /**
     * Cancels and drops both objects so the next startTimerTask creates new ones. Calling it while
     * stopped does nothing.
     */
    protected void stopTimerTask() {
        if (!timerStart)
            return;
        if (timer != null) {
            // Timer.cancel also ends the Timer's background thread.
            timer.cancel();
            timer = null;
        }
        if (refreshProgressAndrTimeTextTask != null) {
            refreshProgressAndrTimeTextTask.cancel();
            refreshProgressAndrTimeTextTask = null;
        }
        timerStart = false;
    }

    /**
     * The scheduled task that posts the 1002 refresh. It is null whenever the timer is stopped.
     */
    protected TimerTask refreshProgressAndrTimeTextTask;

    @Override
    public void ui_BufferingPercent(int percent) {
        ((TextView) tv_loading_percent).setText(percent + "%");
    }

    @Override
    public void ui_BufferingRate(int rate) {
        // Divides the bandwidth by 8192 before showing KB/s, e.g. 819200 becomes 100.
        rate /= 8 * 1024;
        ((TextView) tv_loading_rate).setText(rate + "KB/s");
    }

    @Override
    public void ui_EndBuffer() {
        ((TextView) tv_loading_percent).setText("100%");
        loadingView.setVisibility(View.GONE);
        mHandler.removeCallbacks(onShowNetSpeed);
        // A fresh Handler on the main looper runs this, so removeCallbacksAndMessages on mHandler
        // does not cancel it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
            }
        }, 1500);
    }

    @Override
    public void ui_HideControl() {
        rl_whole_layout.setVisibility(View.GONE);
    }

    @Override
    public void ui_ResetProgress() {
        if (player == null)
            return;

        mSeekBarProgress.setProgress(0);
        notifyDLNAPosition(0, 0);
    }

    @Override
    public void ui_ResetTimeText() {
        if (player == null)
            return;
        mTextViewTime.setText(NetworkUtils2.formatDuration(0L));
        mTextViewLength.setText(NetworkUtils2.formatDuration(duration));

    }

    @Override
    public void ui_ShowControl() {
        rl_whole_layout.setVisibility(View.VISIBLE);
        mHandler.removeMessages(1000);
    }

    @Override
    public void ui_StartBuffer() {
        ((TextView) tv_loading_percent).setText("");
        ((TextView) tv_loading_rate).setText("");
        loadingView.setVisibility(View.VISIBLE);
        mHandler.post(onShowNetSpeed);
        // Later buffering of the same source shows only the small overlay.
        if (isFirstPlay) {
            isFirstPlay = false;
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void ui_UpdatePauseOrPlay() {
        if (player == null || mPauseButton == null)
            return;
        int bgBtnId = function_IsPlaying() ? R.drawable.button_pause : R.drawable.button_play;
        mPauseButton.setBackgroundResource(bgBtnId);
    }

    @Override
    public void ui_UpdateProgress() {
        if (!function_IsPlaying()) {
            return;
        }
        position = player.getCurrentPosition();
        duration = player.getDuration();
        if (duration == 0)
            return;
        // Example: 30000 ms played of 120000 ms gives 3000000 / 120000 = 25.
        progress = (position * 100) / duration;
        mSeekBarProgress.setProgress(progress);
        notifyDLNAPosition(position, duration);
    }

    @Override
    public void ui_UpdateTimeText() {
        if (!function_IsPlaying())
            return;
        mTextViewTime.setText(NetworkUtils2.formatDuration(position));
        mTextViewLength.setText(NetworkUtils2.formatDuration(duration));
    }

    @Override
    public void ui_complete() {
        if (player == null)
            return;
        mSeekBarProgress.setProgress(100);
        mTextViewTime.setText(NetworkUtils2.formatDuration(duration));
        notifyDLNAPosition(0, 0);
    }

    /**
     * Clears the flag before unregistering so a later onStart registers again.
     */
    public void unregisterBrocast() {
        isRegister = false;
        unregisterReceiver(playRecevieBrocast);
        AppLogger.i("ProcessTag", "unregisterBrocast finished!");
    }

    /**
     * Maps each DLNA command broadcast onto the same function_ methods used by keys and player
     * callbacks.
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
        }

        @Override
        protected void seekAction() {
            function_SeekTo(mIntent.getIntExtra("position", 0));
            AppLogger.log("ProcessTag", "seekTo");
        }

        @Override
        protected void setVolumeActon() {
            // Scales the volume extra by the stream maximum and rounds, e.g. 0.5 with a maximum of
            // 15 gives 7.5, which rounds to 8.
            int volume = (int) Math.round(mIntent.getDoubleExtra("volume", 0) * maxVolume);
            function_AdjustVolume(volume);
            AppLogger.log("ProcessTag", "setVolume");
        }

        @Override
        protected void stopAction() {
            function_StopPlay();
            AppLogger.log("onNewIntent", "stop");
        }
    }

    /**
     * Only a lasting loss of focus pauses playback. Transient losses and focus gains are ignored,
     * and playback is not resumed automatically.
     */
    AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 长时间失去音频焦点时暂停播放
                    if (function_IsPlaying()) {
                        function_PausePlay();
                    }
                    break;
            }
        }
    };
}
