/*
 * Runs full-screen video playback: a VideoPlayer draws onto a TextureView surface, and playback
 * changes are reported to a static MediaListener. Commands come from remote keys, from a broadcast
 * receiver and from MediaPlayer callbacks, and all of them go through the function_ methods. Those
 * methods change the player, the progress timer and the listener, then post numbered messages to
 * the main-thread handler, where the ui_ methods redraw the views. The player is created once per
 * instance, either when the texture surface becomes available or on a new intent. The surface is
 * attached whichever of the two, player or surface, appears last. Lifecycle callbacks pause,
 * reload or tear down the player and keep the receiver registration paired.
 */
package com.fennolor.fastscreen.dlna.dmp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import logging.AppLogger;

import com.jalvivo.lipin.dlna.dmp.broadcast.ActionPlayerBroadcastReceiver;
import com.jalvivo.lipin.dlna.dmp.player.IMediaController;
import com.jalvivo.lipin.dlna.dmp.player.ILMediaPlayer;
import com.jalvivo.lipin.dlna.dmp.player.PlayerState;
import com.jalvivo.lipin.dlna.dmp.player.VideoPlayer;
import com.jalvivo.lipin.dlna.dmr.action.MediaListener;
import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.DisposableActivity;

import netutil.NetworkUtils2;

import state.AppState;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class VideoPlayerActivity extends DisposableActivity implements IMediaController.FunctionControl,
        IMediaController.UIControl, SurfaceHolder.Callback
{
    public static String TAG = VideoPlayerActivity.class.getSimpleName();
    protected static String CLASS_NAME = VideoPlayerActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared in exit and onDestroy, so getInstance returns null before
     * creation and after teardown.
     */
    private static VideoPlayerActivity instance = null;
    /**
     * Static, so a listener installed through setMediaListener is shared by every instance and
     * outlives each activity. Every notification in this class first checks it for null.
     */
    public static MediaListener mediaListener;
    private PlayerActionReceiver playerReceiver = new PlayerActionReceiver();
    /**
     * Keeps register and unregister paired across onCreate, onStart, onStop and onDestroy.
     * Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    
    /**
     * Counts back presses. The first press only shows a hint, and every later press on this
     * instance exits.
     */
    private int backPressCount;
    
    /**
     * Filled from the launching intent by getIntentData, and replaced on each new intent. In this
     * class, mediaType and sourceName are only logged.
     */
    String playUri;
    String mediaType;
    String mediaName;
    String sourceName;
    
    TextView titleView;
    RelativeLayout controlLayout;
    TextureView textureView;
    private Surface surface;
    
    AudioManager audioManager;
    /**
     * Highest index of the music stream. setVolumeActon scales a received fraction by it to get an
     * absolute volume.
     */
    double maxVolume;
    
    VideoPlayer player;
    
    View loadingView;
    View loadingPercentView;
    View loadingRateView;
    private View loadingContainer;
    TextView currentTimeView;
    TextView totalTimeView;
    ImageButton playButton;
    SeekBar seekBar;
    
    /**
     * Built on the main thread when the activity is constructed, so every message is handled on
     * the UI thread. The timer thread and the player callbacks post message codes here instead of
     * touching views directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // The two volume codes reuse the action constants of function_AdjustVolume. A step
                // of 1 is enough, because the step only gates the call.
                case 2000:
                    function_AdjustVolume(2000, 1);
                    AppLogger.verbose("ProcessTag", "音量上调"); //$NON-NLS-1$
                    break;
                case 2001:
                    function_AdjustVolume(2001, 1);
                    AppLogger.verbose("ProcessTag", "音量下调"); //$NON-NLS-1$
                    break;
                // Posted by the timer every second. Progress must run first, because it refreshes
                // currentPosition and duration, which the time text then reads.
                case 1002:
                    ui_UpdateProgress();
                    ui_UpdateTimeText();
                    break;
                // Delayed hide of the control bar. ui_ShowControl removes any pending copy of this
                // message, so showing the bar cancels a scheduled hide.
                case 1000:
                    ui_HideControl();
                    AppLogger.verbose("ProcessTag", "隐藏控制栏");
                    break;
                case 1001:
                    ui_ShowControl();
                    AppLogger.verbose("ProcessTag", "显示控制栏");
                    break;
                case 1003:
                    ui_UpdatePauseOrPlay();
                    AppLogger.verbose("ProcessTag", "更新播放暂停按钮状态");
                    break;
                
                // Player error: warns only while the activity is still alive, then zeroes the
                // progress and time and redraws the play button.
                case 1004:
                    if (!isFinishing())
                    {
                        Toast.makeText(
                                VideoPlayerActivity.this,
                                R.string.tip_media_player_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    ui_ResetProgress();
                    ui_ResetTimeText();
                    ui_UpdatePauseOrPlay();
                    break;
                // Shows a format warning and leaves the progress and controls as they are.
                case 1005:
                    if (!isFinishing())
                    {
                        Toast.makeText(
                                VideoPlayerActivity.this,
                                R.string.tip_media_unsupported_format,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Handled like the error code, but with a different warning text.
                case 1006:
                    if (!isFinishing())
                    {
                        Toast.makeText(
                                VideoPlayerActivity.this,
                                R.string.tip_no_available_media_resource,
                                Toast.LENGTH_SHORT).show();
                    }
                    ui_ResetProgress();
                    ui_ResetTimeText();
                    ui_UpdatePauseOrPlay();
                    break;
                // Buffering start and end arrive from onInfo as messages, so the loading views
                // change on the UI thread.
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
     * Last values read by ui_UpdateProgress. ui_UpdateTimeText, ui_ResetTimeText and ui_complete
     * reuse them, and duration is never set back to zero here.
     */
    int currentPosition = 0;
    int duration = 0;
    int progressPercent = 0;
    /**
     * A cancelled java.util.Timer cannot be reused, so stopTimerTask discards this timer and its
     * task, and startTimerTask builds fresh ones.
     */
    protected Timer timer;
    int videoWidth = 0;
    int videoHeight = 0;
    
    protected boolean timerRunning = false;
    protected TimerTask timerTask;
    /**
     * Makes the full loading container appear only on the first buffering after a (re)start.
     * Mid-play buffering shows just the spinner. onNewIntent and onStop set it again.
     */
    private boolean showLoadingOnStart = true;
    /**
     * Refreshes the rate text, then reposts itself every 2000 ms. The chain ends only when
     * ui_EndBuffer or a full handler clear removes it.
     */
    private Runnable rateUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            NetworkUtils2.showNetSpeed(((TextView) loadingRateView),
                    context);
            handler.postDelayed(this, 2000);
        }
    };
    
    /**
     * Returns the live activity, or null when none has been created or the last one has exited.
     */
    public static VideoPlayerActivity getInstance()
    {
        return instance;
    }
    
    public static void setMediaListener(MediaListener listener)
    {
        mediaListener = listener;
    }
    
    /**
     * Reads the four string extras. A missing extra leaves its field null, so the title and the
     * play source would then be null.
     */
    private void getIntentData(Intent intent)
    {
        mediaType = intent.getStringExtra("type");
        mediaName = intent.getStringExtra("name");
        playUri = intent.getStringExtra("playURI");
        sourceName = intent.getStringExtra("source");
    }
    
    /**
     * Views must be looked up before ui_StartBuffer runs, because it writes to them. The intent
     * must be read before the title is set. The surface listener set here later drives player
     * creation.
     */
    @SuppressLint("InflateParams")
    private void initUI()
    {
        loadingContainer = findViewById(R.id.loading_view);
        controlLayout = (RelativeLayout) findViewById(R.id.rl_whole_layout);
        titleView = (TextView) findViewById(R.id.media_title);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        totalTimeView = (TextView) findViewById(R.id.totle_time);
        playButton = (ImageButton) findViewById(R.id.play);
        seekBar = (SeekBar) findViewById(R.id.seekBar_progress);
        loadingView = findViewById(R.id.loadingView);
        loadingPercentView = findViewById(R.id.tv_loading_percent);
        loadingRateView = findViewById(R.id.tv_loading_rate);
        // showLoadingOnStart is still true at this point, so the whole loading container appears
        // while the first video loads.
        ui_StartBuffer();
        
        textureView = (TextureView) findViewById(R.id.gp_textureview);
        textureView.setSurfaceTextureListener(surfaceListener);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Music stream maximum, read once. Broadcast volume fractions are scaled by this value.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        getIntentData(getIntent());
        
        titleView.setText(mediaName);
        // 获取音频焦点
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }
    
    /**
     * Letterboxes the texture view with margins, so that the video keeps its aspect ratio on a
     * screen of AppState.screenWidth by AppState.screenHeight. Portrait video gets side margins,
     * and all other video gets top and bottom margins.
     */
    protected void updateVideoLayout()
    {
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        int widthMargin, heightMargin;
        if (videoWidth < videoHeight)
        {
            try
            {
                // For a 1920x1080 screen and a 720x1280 video: 1080*720/1280 = 607, and the margin
                // is (1920-607)/2 = 656 on each side.
                int videoRealWidthNew = (AppState.screenHeight * videoWidth / videoHeight);
                widthMargin = (AppState.screenWidth - videoRealWidthNew) / 2;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                widthMargin = AppState.screenWidth / 2;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A video wider than the screen would give a negative margin, so the margin is clamped
            // to zero and the view fills the screen.
            if (widthMargin < 0)
                widthMargin = 0;
            params.setMargins(widthMargin, 0, widthMargin, 0);
            
            if (null != textureView)
            {
                textureView.setLayoutParams(params);
            }
            AppLogger.detail(TAG, "onVideoSizeChanged 竖屏录制的视频");
            AppLogger.detail(TAG, "widthMargin:" + widthMargin);
        }
        else
        {
            try
            {
                // For a 1920x1080 screen and a 1280x720 video the result is 1080, giving margin 0.
                // A 640x480 video gives 1440 and margin -180, which is then clamped to 0. A zero
                // width throws here and falls into the catch.
                int videoRealHeightNew = (AppState.screenWidth * videoHeight / videoWidth);
                heightMargin = (AppState.screenHeight - videoRealHeightNew) / 2;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                heightMargin = AppState.screenHeight / 2;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (heightMargin < 0)
                heightMargin = 0;
            params.setMargins(0, heightMargin, 0, heightMargin);
            if (null != textureView)
            {
                textureView.setLayoutParams(params);
            }
            AppLogger.detail(TAG, "onVideoSizeChanged 横屏录制的视频");
            AppLogger.detail(TAG, "heightMargin:" + heightMargin);
        }
    }
    
    /**
     * Tells the listener playback stopped, drops every pending handler message and the rate
     * updater, clears the static instance, then finishes. The player itself is released later, in
     * onDestroy.
     */
    public void exit()
    {
        if (mediaListener != null)
        {
            AppLogger.i("ProcessTag", "mMediaListener.stop");
            mediaListener.stop();
        }
        
        handler.removeCallbacksAndMessages(null);
        instance = null;
        finish();
        AppLogger.i("ProcessTag", "exit finished!");
    }
    
    @Override
    public void function_AdjustVolume(int action, int step)
    {
        // step only gates the call. Each call moves the stream one system step up or down
        // whatever its value, and values below 1 do nothing.
        if (audioManager == null || step < 1)
        {
            return;
        }
        
        switch (action)
        {
            case 2000:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case 2001:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                // 暂未处理
                break;
        }
        AppLogger.verbose(TAG, "function_AdjustVolume");
    }
    
    /**
     * Draws the finished state and reports end of media. The control bar is then shown, so the
     * user can replay.
     */
    @Override
    public void function_CompletePlay()
    {
        ui_complete();
        if (mediaListener != null)
            mediaListener.endOfMedia();
        handler.sendEmptyMessage(1001);
        AppLogger.verbose(TAG, "function_CompletePlay");
        
    }
    
    /**
     * Releases the player and nulls it. Every function_ and ui_ method checks for null first, so
     * they all become no-ops afterwards.
     */
    @Override
    public void function_DestroyPlayer()
    {
        if (player == null)
            return;
        player.exitPlayer();
        player = null;
        AppLogger.verbose(TAG, "function_DestroyPlayer");
    }
    
    /**
     * Creates the player and wires its callbacks, then starts loading playUri asynchronously.
     * Playback begins in onPrepared, not here. This can run on a worker thread, started from
     * onSurfaceTextureAvailable.
     */
    @Override
    public void function_InitPlayer()
    {
        // 每个activity只初始化一次
        if (player != null)
            return;
        player = new VideoPlayer(VideoPlayerActivity.this);
        
        // The surface, if it already exists, is attached here. Otherwise
        // onSurfaceTextureAvailable attaches it once the texture is ready.
        if (surface != null)
        {
            player.setSurface(surface);
        }
        // Once the source is prepared, the state is marked PREPARED and the loading views are
        // closed, then playback starts automatically.
        player.getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            
            @Override
            public void onPrepared(final MediaPlayer mp)
            {
                AppLogger.verbose(TAG, "准备结束>>>");
                player.setPlayerState(PlayerState.PREPARED);
                ui_EndBuffer();
                
                function_StartPlay();
            }
        });
        // A zero size is only logged. Otherwise the layout is recomputed from the player's own
        // width and height, not from these arguments.
        player.getPlayer().setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
        {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
            {
                if (width == 0 || height == 0)
                {
                    AppLogger.d(TAG, "invalid video width(" + width + ") or height(" + height
                            + ")");
                }
                else
                {
                    // 设置布局大小 横屏录制的视频和竖屏录制的视频的布局显示应该有所不同
                    updateVideoLayout();
                }
            }
        });
        // Stops before completing, so the listener first receives stop and then endOfMedia, and
        // the progress timer is already cancelled when the bar is set to 100.
        player.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer player1)
            {
                player.setPlayerState(PlayerState.COMPLETED);
                AppLogger.verbose(TAG, "onCompletion>>>");
                function_StopPlay();
                function_CompletePlay();
            }
        });
        // The percent goes to the secondary progress of the seek bar, where buffered data shows
        // behind the play position.
        player.getPlayer().setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
        {
            public void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                if (seekBar == null)
                {
                    return;
                }
                else
                {
                    seekBar.setSecondaryProgress(percent);
                    AppLogger.verbose(TAG, "视频的缓冲进度>>>" + percent);
                }
            }
        });
        
        // The error toast is posted with a 100 ms delay. Playback is always paused, the state is
        // set to ERROR and the listener is told.
        player.getPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                AppLogger.d("onError", "" + what + ',' + extra);
                // The warning is skipped only when the error is MEDIA_ERROR_UNKNOWN and extra is
                // 0. Any other combination shows it.
                if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN)
                {
                    handler.sendEmptyMessageDelayed(1004, 100);
                }
                else if (extra != 0)
                {
                    handler.sendEmptyMessageDelayed(1004, 100);
                }

                // Pausing runs before the state is set, so ERROR is the state left behind, not
                // whatever pausePlay sets.
                function_PausePlay();
                player.setPlayerState(PlayerState.ERROR);
                
                if (mediaListener != null)
                    mediaListener.playError();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        
        // Buffering start and end are posted to the handler. Bandwidth and percent values write
        // their text views directly from this callback.
        player.getPlayer().setOnInfoListener(new MediaPlayer.OnInfoListener()
        {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra)
            {
                AppLogger.verbose("onInfo", what);
                switch (what)
                {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:// 缓存中
                        handler.sendEmptyMessage(1007);
                        AppLogger.verbose("onInfo", "缓存开始：PlayerState.BUFFERING");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        handler.sendEmptyMessage(1008);
                        AppLogger.verbose("onInfo", "缓存结束：PlayerState.PLAYING");
                        break;
                    case ILMediaPlayer.Info.MEDIA_INFO_NETWORK_BANDWIDTH:// 网络带宽
                        ui_BufferingRate(extra);
                        AppLogger.verbose("onInfo", "媒体信息的网络带宽：" + extra);
                        break;
                    case ILMediaPlayer.Info.MEDIA_INFO_BUFFERING_ING:// 缓冲百分比
                        ui_BufferingPercent(extra);
                        AppLogger.verbose("onInfo", "缓存中：");
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // 播放中
                        AppLogger.verbose("onInfo", "播放中：PlayerState.PLAYING");
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        
        // Every finished seek restarts playback, so a seek made while paused also resumes play.
        player.getPlayer().setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
        {
            @Override
            public void onSeekComplete(MediaPlayer mp)
            {
                function_StartPlay();
            }
        });
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setPlaySourceAsync(playUri);
        AppLogger.verbose(TAG, "function_InitPlayer");
    }
    
    /**
     * False when no player exists. The key handler and the focus listener use this to pick pause
     * or start.
     */
    @Override
    public boolean function_IsPlaying()
    {
        if (player == null)
            return false;
        return player.isPlaying();
    }
    
    /**
     * Pauses, stops the progress timer and reports the pause. It then redraws the button and shows
     * the control bar, which also cancels any pending hide.
     */
    @Override
    public void function_PausePlay()
    {
        if (player == null)
            return;
        player.pausePlay();
        stopTimerTask();
        if (mediaListener != null)
            mediaListener.pause();
        handler.sendEmptyMessage(1003);
        handler.sendEmptyMessage(1001);
        AppLogger.verbose(TAG, "function_PausePlay");
        
    }
    
    /**
     * Negative positions and a missing player are ignored. The listener is given the target
     * position at once, before the seek completes.
     */
    @Override
    public void function_SeekTo(int position)
    {
        if (player == null)
            return;
        if (position < 0)
            return;
        player.seekTo(position);
        if (mediaListener != null)
            mediaListener.positionChanged(position);
        AppLogger.verbose(TAG, "function_SeekTo");
    }
    
    /**
     * Starts or resumes play and the progress timer, and reports start. The button is redrawn, and
     * the control bar is scheduled to hide after 5000 ms. Audio focus is requested again on every
     * start.
     */
    @Override
    public void function_StartPlay()
    {
        if (player == null)
            return;
        player.startPlay();
        startTimerTask();
        if (mediaListener != null)
            mediaListener.start();
        handler.sendEmptyMessage(1003);
        handler.sendEmptyMessageDelayed(1000, 5000);
        AppLogger.verbose(TAG, "function_StartPlay");
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }
    
    /**
     * Stops the player and the timer and reports stop. The control bar stays visible, because its
     * hide is cancelled by the show message.
     */
    @Override
    public void function_StopPlay()
    {
        if (player == null)
            return;
        
        player.stopPlay();
        stopTimerTask();
        
        if (mediaListener != null)
            mediaListener.stop();
        handler.sendEmptyMessage(1003);
        handler.sendEmptyMessage(1001);
        AppLogger.verbose(TAG, "function_StopPlay");
    }
    
    /**
     * Forwards the position and the duration, in the player's units, to the listener. Nothing is
     * sent when no listener is set.
     */
    public void notifyDLNAPosition(int position, int duration)
    {
        if (mediaListener != null)
        {
            mediaListener.positionChanged(position);
            mediaListener.durationChanged(duration);
        }
    }
    
    /**
     * Window flags must be set before setContentView: no title, full screen, and the screen kept
     * on. initUI then wires the views and the surface listener, and the control receiver is
     * registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕常亮
        setContext(this);
        setContentView(R.layout.activity_video_gplayer_mt5655);
        initUI(); // 初始化UI
        if (!receiverRegistered)
        {
            registerBrocast();
        }
        AppLogger.i("ProcessTag", "onCreate finished!");
    }
    
    /**
     * Unregisters the receiver, releases the player and drops pending handler work before the
     * views are hidden. ui_EndBuffer still posts its own delayed hide on a separate handler.
     */
    @Override
    protected void onDestroy()
    {
        AppLogger.i(TAG, "onDestroy start ");
        if (receiverRegistered)
        {
            unregisterBrocast();
        }
        function_DestroyPlayer();
        handler.removeCallbacksAndMessages(null);
        instance = null;
        ui_HideControl();
        ui_EndBuffer();
        super.onDestroy();
        AppLogger.i("ProcessTag", "onDestroy finished!");
        AppLogger.i(TAG, "onDestroy finished! ");
    }
    
    /**
     * Back needs two presses. The first only shows a hint and counts, and any later press calls
     * exit. Every key still goes to super afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        AppLogger.i("ProcessTag", "onKeyDown keyCode = " + keyCode);
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (backPressCount > 0)
                {
                    exit();
                }
                else
                {
                    backPressCount++;
                    if (!isFinishing())
                    {
                        Toast.makeText(VideoPlayerActivity.this,
                                R.string.player_exit,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        
        AppLogger.i("ProcessTag", "onKeyDown finished!");
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Volume keys go through the handler. Enter, D-pad center and play/pause toggle playback by
     * the current state. Returning true consumes every key-up without calling super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        AppLogger.i("ProcessTag", "onKeyUp keyCode = " + keyCode);
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                handler.sendEmptyMessage(2000);
                break;
            
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                handler.sendEmptyMessage(2001);
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                AppLogger.i("ProcessTag", "onKeyUp 按了回车键!");
                if (function_IsPlaying())
                {
                    function_PausePlay();
                }
                else
                {
                    function_StartPlay();
                }
                break;
            default:
                break;
        }
        
        AppLogger.i("ProcessTag", "onKeyUp finished!");
        return true;
    }
    
    /**
     * Reuses the running activity for a new item. The existing player is stopped, or created if
     * there is none. The views are then reset, and the new source is loaded after a one-second
     * delay.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        getIntentData(intent);
        if (player != null)
        {
            player.stopPlay();
        }
        else
        {
            function_InitPlayer();
        }
        titleView.setText(mediaName);
        
        if (player != null)
        {
            showLoadingOnStart = true;
            stopTimerTask();
            ui_StartBuffer();
            // 播放进度条初始化
            ui_ResetProgress();
            ui_ResetTimeText();
            
            // Posted on the main looper. The null check covers the player being destroyed during
            // the delay.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    AppLogger.verbose(TAG, "setPlaySourceAsync>>22>");
                    if (player != null)
                        player.setPlaySourceAsync(playUri);
                }
            }, 1000);
        }
        AppLogger.i("onNewIntent", playUri);
        AppLogger.i("onNewIntent", mediaName);
        AppLogger.i("onNewIntent", mediaType);
        AppLogger.i("onNewIntent", sourceName);
        AppLogger.i("onNewIntent", "onNewIntent finished!");
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        AppLogger.i("ProcessTag", "onPause finished!");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        AppLogger.i("ProcessTag", "onResume finished!");
    }
    
    /**
     * Coming back to a live player reloads the source from scratch and shows buffering again.
     * function_StartPlay returns at once if the player does not exist yet.
     */
    @Override
    protected void onStart()
    {
        if (player != null)
        {
            stopTimerTask();
            ui_StartBuffer();
            ui_ResetProgress();
            ui_ResetTimeText();
            player.setPlaySourceAsync(playUri);
        }
        function_StartPlay();
        if (!receiverRegistered)
        {
            registerBrocast();
        }
        super.onStart();
        AppLogger.i("ProcessTag", "onStart finished!");
    }
    
    /**
     * Marks the next buffering to show the full loading view, pauses and unregisters. When the
     * activity was not already finishing, exit ends it, so leaving the screen closes the player.
     */
    @Override
    protected void onStop()
    {
        AppLogger.i(TAG, "onStop start");
        showLoadingOnStart = true;
        function_PausePlay();
        if (receiverRegistered)
        {
            unregisterBrocast();
        }
        super.onStop();
        if (!isFinishing())
        {
            exit();
        }
        AppLogger.i(TAG, "onStop finished!");
    }
    
    /**
     * Listens for a single action string. The flag is set before registering, so onStart and
     * onCreate do not register twice.
     */
    public void registerBrocast()
    {
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvivo.lipin.dlna.dmr.action");
        registerReceiver(playerReceiver, filter);
        AppLogger.i("ProcessTag", "registerBrocast finished!");
    }
    
    @Override
    public void setContext(Context context)
    {
        this.context = context;
    }
    
    /**
     * Idempotent while running: the first tick comes 1000 ms after the call, then every 1000 ms.
     * The task only posts code 1002, because it runs on the timer thread.
     */
    protected void startTimerTask()
    {
        if (timerRunning)
        {
            return;
        }
        if (timer == null)
        {
            timer = new Timer("进度条和时间文本刷新");
        }
        if (timerTask == null)
        {
            timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    handler.sendEmptyMessage(1002);
                }
            };
        }
        if (timer != null)
        {
            timer.scheduleAtFixedRate(timerTask, 1000, 1000);
            timerRunning = true;
        }
    }
    
    /**
     * Does nothing unless running. Both objects are cancelled and nulled, so the next start builds
     * new ones.
     */
    protected void stopTimerTask()
    {
        if (!timerRunning)
        {
            return;
        }
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
        
        timerRunning = false;
    }
    
    /**
     * SurfaceHolder callbacks only log. Video is drawn through the TextureView listener below.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        AppLogger.verbose(TAG, "surfaceChanged");
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        AppLogger.verbose(TAG, "surfaceCreated");
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        AppLogger.verbose(TAG, "surfaceDestroyed");
    }
    
    /**
     * 接收播放控制广播，控制播放器的播放、暂停、停止、跳转和音量
     */
    class PlayerActionReceiver extends ActionPlayerBroadcastReceiver
    {
        
        /**
         * Each override turns a received command into the matching function_ call on this
         * activity, using the intent held by the base receiver.
         */
        @Override
        protected void pauseAction()
        {
            function_PausePlay();
            AppLogger.verbose("ProcessTag", "pause");
        }
        
        @Override
        protected void playAction()
        {
            function_StartPlay();
            AppLogger.verbose("onNewIntent", "play and   " + playUri);
        }
        
        @Override
        protected void seekAction()
        {
            // A missing position extra defaults to 0, which seeks to the start.
            int position = mIntent.getIntExtra("position", 0);
            function_SeekTo(position);
            AppLogger.verbose("ProcessTag", "seekTo");
        }
        
        @Override
        protected void setVolumeActon()
        {
            // The broadcast fraction is scaled to a stream index and rounded. With maxVolume 15, a
            // fraction of 0.5 gives 7.5, which rounds to 8. A missing extra gives 0.
            int volume = (int) Math.round(mIntent.getDoubleExtra("volume", 0)
                    * maxVolume);
            function_AdjustVolume(volume);
            AppLogger.verbose("ProcessTag", "setVolume");
        }
        
        @Override
        protected void stopAction()
        {
            function_StopPlay();
            AppLogger.verbose("onNewIntent", "stop");
        }
        
    }
    
    @Override
    protected void initViews()
    {
        
    }
    
    @Override
    protected void initData()
    {
        
    }
    
    /**
     * Hides the whole control layout, including the title, time and seek bar views inside it.
     */
    @Override
    public void ui_HideControl()
    {
        controlLayout.setVisibility(View.GONE);
        
    }
    
    @Override
    public void ui_ShowControl()
    {
        controlLayout.setVisibility(View.VISIBLE);
        handler.removeMessages(1000);
        
    }
    
    /**
     * Shows the pause icon while playing and the play icon otherwise, so the button shows the
     * action a press would take.
     */
    @Override
    public void ui_UpdatePauseOrPlay()
    {
        if (player == null)
            return;
        if (playButton == null)
            return;
        int picId = function_IsPlaying() ? R.drawable.button_pause : R.drawable.button_play;
        playButton.setBackgroundResource(picId);
    }
    
    /**
     * Runs only while playing, and skips a zero duration to avoid dividing by zero. The percent
     * uses integer division: position 30000 of duration 120000 gives 25.
     */
    @Override
    public void ui_UpdateProgress()
    {
        if (!function_IsPlaying())
            return;
        currentPosition = player.getCurrentPosition();
        duration = player.getDuration();
        if (duration == 0)
            return;
        progressPercent = 100 * currentPosition / duration;
        seekBar.setProgress(progressPercent);
        notifyDLNAPosition(currentPosition, duration);
    }
    
    /**
     * Uses the fields refreshed by ui_UpdateProgress, so it must run after it.
     */
    @Override
    public void ui_UpdateTimeText()
    {
        if (!function_IsPlaying())
            return;
        currentTimeView.setText(NetworkUtils2.formatDuration(currentPosition));
        totalTimeView.setText(NetworkUtils2.formatDuration(duration));
    }
    
    /**
     * Sets an absolute index on the music stream. Negative values are ignored, and any exception
     * from the call is caught and printed.
     */
    @Override
    public void function_AdjustVolume(int volume)
    {
        if (audioManager == null || volume < 0)
        {
            return;
        }
        
        try
        {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                    AudioManager.FLAG_SHOW_UI);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        AppLogger.verbose(TAG, "function_AdjustVolume");
        
    }
    
    /**
     * Zeroes the bar and tells the listener both position and duration are 0. Does nothing when no
     * player exists.
     */
    @Override
    public void ui_ResetProgress()
    {
        if (player != null)
        {
            seekBar.setProgress(0);
            notifyDLNAPosition(0, 0);
        }
        
    }
    
    /**
     * The total keeps the last duration read by ui_UpdateProgress, because duration is never
     * reset.
     */
    @Override
    public void ui_ResetTimeText()
    {
        if (player != null)
        {
            currentTimeView.setText(NetworkUtils2.formatDuration(0));
            totalTimeView.setText(NetworkUtils2.formatDuration(duration));
        }
    }
    
    @Override
    public void ui_BufferingPercent(int percent)
    {
        TextView loadingText = (TextView) loadingPercentView;
        loadingText.setText(percent + "%");
    }
    
    @Override
    public void ui_BufferingRate(int rate)
    {
        TextView loadingText = (TextView) loadingRateView;
        // Divides the raw rate by 8192 with integer division. A value of 819200 shows as 100KB/s,
        // and anything below 8192 shows as 0KB/s.
        loadingText.setText(rate / (1024 * 8) + "KB/s");

    }
    
    /**
     * Clears the percent and rate text, shows the spinner and starts the rate updater.
     */
    @Override
    public void ui_StartBuffer()
    {
        TextView percentText = (TextView) loadingPercentView;
        TextView rateText = (TextView) loadingRateView;
        percentText.setText("");
        rateText.setText("");
        loadingView.setVisibility(View.VISIBLE);
        handler.post(rateUpdater);
        // The full container appears only once per reset of the flag. Later buffering inside the
        // same session shows just the spinner.
        if (showLoadingOnStart)
        {
            showLoadingOnStart = false;
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows 100%, hides the spinner and stops the rate updater. The container is hidden 1500 ms
     * later, so the final percent stays visible briefly.
     */
    @Override
    public void ui_EndBuffer()
    {
        TextView textView = (TextView) loadingPercentView;
        textView.setText("100%");
        loadingView.setVisibility(View.GONE);
        handler.removeCallbacks(rateUpdater);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                loadingContainer.setVisibility(View.GONE);
            }
        }, 1500);
        
    }
    
    /**
     * Fills the bar and shows the full duration as the current time. The listener is told the
     * position equals the duration.
     */
    @Override
    public void ui_complete()
    {
        if (player != null)
        {
            seekBar.setProgress(100);
            currentTimeView.setText(NetworkUtils2.formatDuration(duration));
            notifyDLNAPosition(duration, duration);
        }
    }
    
    /**
     * Clears the flag before unregistering, so the flag reads false even if unregisterReceiver
     * throws.
     */
    public void unregisterBrocast()
    {
        receiverRegistered = false;
        unregisterReceiver(playerReceiver);
        AppLogger.i("ProcessTag", "unregisterBrocast finished!");
    }
    
    /**
     * 音频焦点的监听处理
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        // Transient loss and gain are ignored. Only a permanent loss pauses playback, and nothing
        // resumes it when focus returns.
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch(focusChange){

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT :
                    break;

                case AudioManager.AUDIOFOCUS_GAIN :
                    break;

                case AudioManager.AUDIOFOCUS_LOSS :
                    if(function_IsPlaying())
                        function_PausePlay();
                    break;

            }
        }
    };
    
    /**
     * Surface
     */
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener()
    {
        
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface)
        {
            
        }
        
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
        {
            AppLogger.verbose(TAG, "onSurfaceTextureSizeChanged :width" + width + " //height:" + height);
        }
        
        // Stops playback when the texture goes away.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
        {
            AppLogger.verbose(TAG, "onSurfaceTextureDestroyed");
            if (null != player)
            {
                player.stopPlay();
            }

            // Returning false means TextureView does not release the SurfaceTexture itself.
            return false;
        }
        
        // Wraps the texture in a Surface kept in a field. An existing player gets it at once.
        // Otherwise the player is created on a new thread, and function_InitPlayer attaches this
        // stored surface.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
        {
            VideoPlayerActivity.this.surface = new Surface(surface);
            AppLogger.verbose(TAG, "onSurfaceTextureAvailable");
            if (player != null)
            {
                player.setSurface(VideoPlayerActivity.this.surface);
                return;
            }
            else
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        function_InitPlayer();
                    }
                }).start();
            }
            
        }
    };
    
}
