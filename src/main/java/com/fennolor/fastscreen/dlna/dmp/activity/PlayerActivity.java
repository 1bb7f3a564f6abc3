/*
 * Plays a media URI handed over in an Intent on a TextureView through ExoPlayerImpl, and reports
 * play, pause, stop and progress back to the DLNA layer through DLNAInterfaceImp. onCreate reads
 * the extras, registers the broadcast receiver, runs getIntentData and then initViews. Once the
 * TextureView's surface exists, preparePlayer configures the player, and prepareAsync leads to
 * onPrepared, which starts playback. One WeakHandler carries three messages: 1 refreshes progress
 * every second, 3 hides the control bar, and 4 exits if the player is still idle. Remote commands
 * arrive as broadcasts, remote-control keys arrive through onKeyDown and onKeyUp, and the start
 * and exit of each cast are reported to a server through ApiService.
 */
package com.fennolor.fastscreen.dlna.dmp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import netutil.NetworkUtils2;
import api.ApiService;
import api.ApiClient;
import state.AppState;
import request.ExitCastRequest2;
import request.StartCastRequest2;
import core.base.app.report.response.ReportResponse;

import core.log.AppLogger;

import com.jalvivo.lipin.dlna.WeakHandler;
import com.jalvivo.lipin.dlna.dmp.broadcast.ActionPlayerBroadcastReceiver;
import com.jalvivo.lipin.dlna.dmp.player.ExoPlayerImpl;
import com.jalvivo.lipin.dlna.dmp.player.IPlayer;
import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.utils.DateFormatter;
import com.fennolor.fastscreen.tv.utils.DeviceInfoUtils;
import com.fennolor.fastscreen.tv.utils.Md5Utils;
import com.google.android.exoplayer2.Player;
import com.talsarex.fastcast.dlna.dmr.MediaState;
import com.talsarex.fastcast.dlna.dmr.imp.DLNAInterfaceImp;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

/**
 * Only one instance is tracked, in a static field: onCreate sets it and exitPlayer clears it, so
 * getInstance returns null before the first create and once the player has exited.
 */
public class PlayerActivity extends Activity {
    private static final String TAG = PlayerActivity.class.getSimpleName();
    private static final Long SEEK_STEP = 15000L;  //每次快进或快退的时长（单位毫秒）

    private TextureView textureView;
    private SeekBar progressSeekBar;
    private ImageButton playButton;
    private RelativeLayout controlLayout;

    private String playUri;
    private String mediaName;

    private static PlayerActivity instance = null;
    /**
     * Taken from the display metrics in onCreate; onVideoSizeChanged uses it as the target width
     * when scaling the video.
     */
    private int screenWidth;         // 播放视图宽度
    /**
     * Set in onPrepared from the player and zero until then; updateProgress skips the percent math
     * while it is zero, and seekByStep never steps forward, because any forward target exceeds it.
     */
    private long totalDuration;        // 视频总时长
    private boolean isLooping;     // 是否循环播放
    /**
     * Wraps the TextureView's SurfaceTexture when it becomes available and is handed to the player
     * in preparePlayer; it is null before that callback.
     */
    private Surface surface;

    /**
     * Created lazily by the first preparePlayer, then released and set to null in onDestroy;
     * callbacks that check it for null do nothing after release.
     */
    private ExoPlayerImpl player;
    private View bufferingView;
    private View loadingView;
    private View loadingRateView;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    AudioManager audioManager;
    /**
     * Maximum STREAM_MUSIC index, used by setVolumeActon to turn the fractional volume from a
     * broadcast into a stream index.
     */
    double maxVolume;

    /**
     * Boxed Boolean, set to false in onCreate so the unboxing in seekAction never meets null; each
     * player event overwrites it.
     */
    private Boolean isReady;          //判断相关状态是否可用
    /**
     * Last ExoPlayer state reported through OnEvent; message 4 compares it with STATE_IDLE.
     */
    private int playState;             //当前播放状态
    private Context context;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private PlayerReceiver receiver = new PlayerReceiver();
    // 首次开始投屏时记录埋点标识，退出时上报
    String firstStartFlag="Yes";
    /**
     * Empty until the first sendStartData stores its generated id; sendExitData sends it as the
     * session key.
     */
    String startEventKey="";

    /**
     * Carries getNetSpeed's state between calls: the time in ms and the received kilobytes at the
     * previous sample. Both start at zero, so the first call measures against the epoch and a zero
     * count.
     */
    private long lastRxTime, lastRxKb;
    /**
     * Counts BACK presses and is never reset, so any second press, however late, exits.
     */
    private int backPressCount;

    // 每2秒刷新一次加载速率
    private Runnable loadingRateRunnable = new Runnable() {
        @Override
        public void run() {
            NetworkUtils2.updateLoadingRate((TextView) loadingRateView, context);
            // Re-posting itself makes this a loop. Each BUFFERING event posts another copy, and
            // the single removeCallbacks in the ready branch removes every pending copy at once.
            handler.postDelayed(loadingRateRunnable, 2000);
        }
    };

    /**
     * Maps DLNA controller commands, delivered as broadcasts on the action registered in
     * registerActionReceiver, to player operations; mIntent is the broadcast intent held by the
     * base class.
     */
    class PlayerReceiver extends ActionPlayerBroadcastReceiver {

        @Override
        protected void playAction() {
            // Play and pause both go through togglePlayPause, which picks pause or start from
            // player.isPlaying() rather than from which command arrived.
            togglePlayPause();
        }

        @Override
        protected void pauseAction() {
            togglePlayPause();
        }

        @Override
        protected void stopAction() {
            exitPlayer();
        }

        @Override
        protected void seekAction() {
            Log.d(TAG,"seekAction  :"+mIntent.getIntExtra("position",0));
            // A remote seek is applied only after the player has reported ready; the position
            // extra defaults to 0 and is passed through unchanged.
            if(isReady){
                player.seekTo( mIntent.getIntExtra("position",0));
            }
        }

        @Override
        protected void setVolumeActon() {

            Log.d(TAG,"setVolumeActon  :"+mIntent.getIntExtra("position",0));

            // Example: a volume extra of 0.5 with maxVolume 15 gives Math.round(7.5) = 8.
            int volume = (int) Math.round(mIntent.getDoubleExtra("volume", 0) * maxVolume);

            // A result of 0 is skipped, so a request that rounds to zero leaves the volume as it
            // was; FLAG_SHOW_UI brings up the system volume panel.
            if (audioManager != null && volume>0) {
                 try{
                     audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
                 }catch (Exception e){
                     e.printStackTrace();
                 }
            }


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        isReady = false;
        context = this;
        setContentView(R.layout.activity_video_exoplayer);

        //设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Read once here, before any broadcast can arrive, because setVolumeActon scales by
        // maxVolume.
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);//调节音量
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // 解析传入参数
        // 1. 播放类型
        getIntent().getIntExtra("player_type", 1);
        // 2. 是否循环播放
        isLooping = getIntent().getBooleanExtra("is_looping", false);
        // 3. 是否使用okhttp
        getIntent().getBooleanExtra("use_okhttp",false);

        // 获取屏幕宽度
        this.screenWidth = getScreenWidth(this);

        // 注册broadcast监听
        registerActionReceiver();

        getIntentData(getIntent());

        initViews();

    }

    /**
     * Runs for the first intent and again for each onNewIntent. It replaces the name and URI,
     * restarts an existing player on the new URI, and reports a cast start every time.
     */
    private void getIntentData(Intent intent) {
        String type = intent.getStringExtra("type");
        mediaName = intent.getStringExtra("name");
        playUri = intent.getStringExtra("playURI");
        String source = intent.getStringExtra("source");

        resetPlayer();
        Log.d(TAG, "getIntentData  type : " + type+" /name: "+mediaName+" /postUrl: "+playUri+" /source："+source);

        //开始投屏埋点
        sendStartData();

    }

    /**
     * Return the download speed in KB/s since the last call
     */
    private long getNetSpeed(Context context) {

        if (context == null) {
            return 0;
        }

        long rxBytes;
        long nowTime;

        //Get app uid
        int uid = context.getApplicationInfo().uid;
        if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED) {

            rxBytes = 0;

        } else {

            //RX bytes
            rxBytes = (TrafficStats.getTotalRxBytes()) / 1024;

        }
        nowTime = System.currentTimeMillis();

        // Get timespan.
        long timeSpan = nowTime - lastRxTime;

        // A zero interval returns 0 before the division, so two calls in the same millisecond
        // cannot divide by zero.
        if (timeSpan == 0)
            return timeSpan;
        //Get RcBytes
        long rcBytes = rxBytes - lastRxKb;
        // Example: 2048 KB more than the last sample over 2000 ms gives 2048 * 1000 / 2000 = 1024
        // KB/s.
        long Kbs = (rcBytes * 1000) / timeSpan;

        // The sample is stored only after a nonzero interval, so the next call measures from this
        // point.
        lastRxTime = nowTime;
        lastRxKb = rxBytes;

        Log.w(TAG,"speed= "+Kbs);


        return Kbs;

    }

    /**
     * return screen width
     *
     * @param ctx context
     * @return screen width
     */
    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * 根据视频的宽高设置视频展示大小
     *
     * @param videoWidth  短视频宽
     * @param videoHeight 短视频高
     */
    private void adjustVideoSize(int videoWidth, int videoHeight) {
        // 视频宽小于高时，将视频等比缩放，高铺满全屏
        if (videoWidth < videoHeight) {
            // 计算在全屏的模式下视频等比放大后的宽高
            int scaleWidth = 0;
            int widthMargin = 0;
            try {

                // Portrait example: a 1920x1080 screen and a 720x1280 video give scaleWidth 1080 *
                // 720 / 1280 = 607 and a margin of (1920 - 607) / 2 = 656 on each side. The screen
                // size comes from AppState, not from the screenWidth field.
                scaleWidth = AppState.screenHeight * videoWidth / videoHeight; //videoview高铺满全屏时等比放大后的宽度

                widthMargin = (AppState.screenWidth - scaleWidth) / 2;

            } catch (Exception e) {
                e.printStackTrace();

                // If the computation throws, each side margin falls back to half the screen width.
                widthMargin = AppState.screenWidth / 2;

            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // When the scaled video is wider than the screen, the margin comes out negative; it is
            // clamped to 0 so the view fills the width.
            if (widthMargin < 0) {
                widthMargin = 0;
            }
            layoutParams.setMargins(widthMargin, 0, widthMargin, 0);

            // 修改view宽高以及margin
            if (textureView != null) {
                // The view keeps MATCH_PARENT, and only the margins shrink it; here they pillarbox
                // it left and right.
                textureView.setLayoutParams(layoutParams);
            }

            AppLogger.logDebug(TAG, "onVideoSizeChanged 竖屏录制的视频");
            AppLogger.logDebug(TAG, "widthMargin:" + widthMargin);
        } else {
            // 计算在全屏的模式下视频等比放大后的宽高
            int scaleHeight = 0;
            int heightMargin = 0;
            try {

                // Landscape and square videos land here. Example: on 1920x1080, a 1280x720 video
                // gives scaleHeight 1080 and margin 0, while a 1920x800 video gives 800 and a
                // margin of (1080 - 800) / 2 = 140.
                scaleHeight = AppState.screenWidth * videoHeight / videoWidth;

                heightMargin = (AppState.screenHeight - scaleHeight) / 2;

            } catch (Exception e) {
                e.printStackTrace();
                // A 0x0 size makes the integer division throw ArithmeticException, and the margin
                // then falls back to half the screen height.
                heightMargin = AppState.screenHeight / 2;
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (heightMargin < 0) {
                heightMargin = 0;
            }
            layoutParams.setMargins(0, heightMargin, 0, heightMargin);

            // 修改view宽高以及margin
            if (textureView != null) {
                textureView.setLayoutParams(layoutParams);
            }

            AppLogger.logDebug(TAG, "onVideoSizeChanged 横屏录制的视频");
            AppLogger.logDebug(TAG, "heightMargin:" + heightMargin);
        }
    }


    /**
     * 返回当前的播放页面实例
     *
     * @return
     */
    public static PlayerActivity getInstance() {

        // Returns null before the first onCreate and after exitPlayer.
        return instance;
    }

    /**
     * 进度同步到各个终端
     */
    public void syncProgress(int currentPosition, int duration) {
        // Positions are in the units getCurrentPosition returns; resetPlayer sends 0, 0 to clear
        // the controller's progress.
        DLNAInterfaceImp.getInstance(getApplicationContext()).updatePlayProgress(currentPosition, duration);
    }

    /**
     * 接收到终止播放命令之后，同步播放状态，并且finish当前页面
     */
    public void exitPlayer() {
        // STOP is reported before finishing. Clearing instance first makes getInstance return null
        // while teardown is still running. finish() leads to onStop, which calls this method
        // again.
        DLNAInterfaceImp.getInstance(getApplicationContext()).syncMediaPlayState(MediaState.STOP);
        instance = null;
        this.finish();
    }


    /**
     * 监听dlna各阶段的操作
     */
    public void registerActionReceiver() {

        IntentFilter filter = new IntentFilter();
        // Only this one action is matched; the PlayerReceiver overrides are reached through it.
        filter.addAction("com.jalvivo.lipin.dlna.dmr.action");
        registerReceiver(this.receiver, filter);

    }

    /**
     * 注销dlna操作的监听，在onDestroy时调用
     */
    public void unregisterActionReceiver() {
        // Must pair with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(this.receiver);
    }

    // UI相关
    private void initViews() {

        // 获得相关views
        loadingView = findViewById(R.id.loading_view);
        // Runs after getIntentData, so mediaName is already set when the title is filled in below.
        // The views used by player callbacks are found here, before the surface, and therefore the
        // player, can exist.
        textureView =  (TextureView) findViewById(R.id.exolayer_textureview);
        controlLayout = (RelativeLayout) findViewById(R.id.rl_whole_layout);
        progressSeekBar = (SeekBar) findViewById(R.id.seekBar_progress);
        titleView = (TextView) findViewById(R.id.media_title) ;      // 播放视频名字
        currentTimeView = (TextView) findViewById(R.id.current_time);     // 当前进度
        totalTimeView = (TextView) findViewById(R.id.totle_time);       //  视频总时长

        // 设置SurfaceTextureListener回调
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        // Dragged seeks take effect in onStopTrackingTouch; progress is held as a percent, as
        // updateProgress sets it.
        progressSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        playButton = (ImageButton) findViewById(R.id.play);
        bufferingView =findViewById(R.id.loadingView);
        loadingRateView =findViewById(R.id.tv_loading_rate);


        titleView.setText(mediaName);        // 节目名称

    }

    /**
     * Playback is prepared only once a SurfaceTexture exists. Each time a texture becomes
     * available, a new Surface is wrapped and preparePlayer runs.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            surface = new Surface(texture);
            preparePlayer();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (texture == null) {
                return true;
            }
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {

        }
    };

    private void preparePlayer() {
        // The same player object is reused across calls; resetPlayer resets it before calling here
        // again.
        if (player == null) {
            player = new ExoPlayerImpl(this);
        }
        try {

            player.setDataSource(PlayerActivity.this, Uri.parse(playUri));
        } catch (Exception e) {
            // A URI that cannot be set ends preparation with only a log. No listeners are attached
            // and nothing plays.
            Log.w(TAG,"setDataSource failed, exception = " + e.getMessage());
            return;
        }
        player.setSonicVolume(2.0f);//声音增大
        player.setLooping(isLooping);     //是否循环播放
        // The surface and the listeners are attached before prepareAsync, which delivers
        // onPrepared and the state events afterwards.
        player.setSurface(surface);   //设置渲染用的Surface
        player.setOnPreparedListener(preparedListener);     //设置准备完成监听
        player.setOnVideoSizeChangedListener(videoSizeChangedListener);   //设置返回视频尺寸
        player.setOnEventListener(eventListener);  //监听加载状态
        player.prepareAsync();
    }

    private IPlayer.OnPreparedListener preparedListener = new IPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IPlayer mp) {
            if (player != null) {
                // Duration is first known here; updateProgress and both seek paths depend on it.
                totalDuration = player.getDuration();
                totalTimeView.setText(NetworkUtils2.formatDuration(totalDuration));
                // 开始播放
                startPlay();

            }
        }
    };

    private IPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IPlayer mp, int width, int height, int sar_num, float sar_den, float degree) {

            //这里将视频大小进行缩放
            int videoWidth =screenWidth;
            // The video is scaled to the screenWidth field while keeping its aspect ratio. A
            // 1280x720 video on a 1920-wide screen becomes 1920 by 1080 before adjustVideoSize
            // decides where to add margins.
            int videoHeight =(int) ( (screenWidth * height * 1.0f) / (width * 1.0f) );
            adjustVideoSize(videoWidth,videoHeight);
        }
    };

    /**
     * 处理进度刷新、控制栏隐藏和加载超时消息
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // updateProgress sends message 1 again one second later, so the loop runs
                    // until message 1 is removed.
                    updateProgress();
                    break;
                case 3:     //隐藏
                    hideControls();
                    break;

                case 4:
                    Log.w(TAG,"*******palyState**** :"+playState);
                    // Exits only if no later event has moved playState away from idle since the
                    // timeout was armed.
                    if(playState ==Player.STATE_IDLE){

                        if (!PlayerActivity.this.isFinishing()) {
                            Toast.makeText(context, R.string.network_connect_tip, Toast.LENGTH_LONG).show();
                        }
                        exitPlayer();
                    }

                    break;
            }
            return true;
        }
    });

    /**
     * 主要根据ExoPlayer的状态，更新UI
     */
    private IPlayer.OnEventListener eventListener = new IPlayer.OnEventListener() {
        @Override
        public void OnEvent(IPlayer mp, boolean ready, int state) {
            if (player != null) {
                Log.w(TAG,"isReady= "+ready+" what:"+state);
                // isReady and playState are overwritten on every event before the switch, so
                // message 4 and seekAction always see the latest values.
                isReady = ready;
                playState = state;
                switch (state) {
                    case Player.STATE_IDLE:
                        // If the state is still idle after 3 s, message 4 shows a network tip and
                        // exits the player.
                        handler.sendEmptyMessageDelayed(4,3000);
                        // A later STATE_IDLE event arms another message 4 without removing the
                        // earlier one.
                        loadingView.setVisibility(View.VISIBLE);
                        ((TextView) loadingRateView).setText("");
                        isReady = false;

                        break;
                    case Player.STATE_BUFFERING:
                        bufferingView.setVisibility(View.VISIBLE);
                        // The runnable re-posts itself every 2 s. It is removed only in the ready
                        // branch of STATE_READY.
                        handler.post(loadingRateRunnable);
                        break;

                    case Player.STATE_READY:
                        // In STATE_READY with ready false, nothing changes, so the loading views
                        // and the rate runnable stay as they were.
                        if(ready){
                            handler.removeCallbacks(loadingRateRunnable);
                            loadingView.setVisibility(View.GONE);
                            bufferingView.setVisibility(View.GONE);

                            // The controls appear, with an 8 s auto-hide, each time the player
                            // becomes ready to play, including after each buffering pause.
                            showControls(true);

                        }

                        break;
                    case Player.STATE_ENDED:

                        // Clearing isReady makes remote seeks be ignored until the next ready
                        // event.
                        isReady = false;
                        break;
                }
            }
        }
    };


    /**
     * 重置进度与界面并重新加载当前视频
     */
    private void resetPlayer() {
        // Does nothing on the first intent, when no player exists. On a later intent it clears the
        // UI and the DLNA progress, then resets the player and prepares it with the new playUri on
        // the existing surface.
        if (player != null) {
            progressSeekBar.setProgress(0);
            titleView.setText(mediaName);       // 在UI上设置视频名称
            currentTimeView.setText(NetworkUtils2.formatDuration(0));
            syncProgress(0, 0);
            player.reset();
            preparePlayer();
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player != null) {
                // 跳转到播放位置
                long progress = (long) (progressSeekBar.getProgress() * 1.0f / 100 * totalDuration);
                player.seekTo(progress);
                // Restarts the progress loop that onStartTrackingTouch stopped.
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (player != null) {
                // Stopping message 1 keeps updateProgress from moving the thumb while the user
                // drags it.
                handler.removeMessages(1);
            }

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };


    /**
     * 每次快进或快退15秒
     *
     * @param direction 方向,此处只有左右方向 KeyEvent.KEYCODE_DPAD_LEFT 或 KeyEvent.KEYCODE_DPAD_RIGHT
     */
    private void seekByStep(int direction) {
        // Any pending auto-hide is cancelled, and showControls arms a fresh 8 s one.
        handler.removeMessages(3);
        showControls(true);
        if (player != null) {
            long curTime = player.getCurrentPosition();
            long seek;
            if (direction == KeyEvent.KEYCODE_DPAD_LEFT) {
                seek = curTime - SEEK_STEP;
                // 快退
                if (seek < 0) {
                    seek = 0;
                }
            } else {
                //快进
                seek = curTime + SEEK_STEP;
                // A forward step past the end is dropped, not clamped. Example: at 590000 of
                // 600000 ms, the target 605000 exceeds the duration, so nothing happens.
                if (seek > totalDuration) {
                    return;
                }
            }
            player.seekTo(seek);
            // Resumes a paused player after the seek; startPlay does nothing while the player is
            // already playing.
            startPlay();
        }
    }

    /**
     * Reports the end of the session to the server without waiting for the result. The call runs
     * on the io scheduler and answers return on the main thread, where they are only logged. The
     * request carries device identifiers, build properties, startEventKey (empty if no start was
     * ever reported) and the current epoch milliseconds.
     */
    private void sendExitData() {
        Log.d(TAG,"sendExitMusicData()");
        ApiService apiService = ApiClient.getApiService();

        ExitCastRequest2 exitCastRequest = new ExitCastRequest2();
        exitCastRequest.setCastId(DeviceInfoUtils.getDeviceId(PlayerActivity.this));// 设备标识
        exitCastRequest.setDeviceCode(DateFormatter.formatCurrentTime());//	时间
        exitCastRequest.setDeviceType(DeviceInfoUtils.getMacAddress(PlayerActivity.this));
        exitCastRequest.setDeviceModel(Build.MANUFACTURER);//设备厂商
        exitCastRequest.setDeviceId(Build.MODEL);//设备型号
        exitCastRequest.setUserAgent(AppState.deviceId);
        exitCastRequest.setSessionKey(startEventKey);

        exitCastRequest.setDuration(String.valueOf(new Date().getTime()));
        apiService.exitCast(exitCastRequest)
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
                        Log.e("BuryingPointService ", "sendExitVideoData onNext" + response.toString());

                        // The first onNext or an error disposes the subscription; errors are
                        // dropped without a retry.
                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                        if (disposable != null) {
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
     * Reports a cast start each time an intent is handled. The request is built from device
     * identifiers, build properties, fixed values and a generated id. The subscription follows the
     * same pattern as in sendExitData.
     */
    private void sendStartData() {

        ApiService apiService = ApiClient.getApiService();

        StartCastRequest2 startCastRequest = new StartCastRequest2();
        startCastRequest.setEventName(DeviceInfoUtils.getDeviceId(PlayerActivity.this));// 设备标识
        startCastRequest.setEventType(Build.VERSION.RELEASE);//操作系统
        startCastRequest.setEventTime(DateFormatter.formatCurrentTime());//	时间
        startCastRequest.setDeviceId(DeviceInfoUtils.getMacAddress(PlayerActivity.this));
        startCastRequest.setAppVersion(Build.MANUFACTURER);//设备厂商
        startCastRequest.setChannel(Build.MODEL);//设备型号
        startCastRequest.setOsVersion(AppState.deviceId);
        startCastRequest.setModel(DeviceInfoUtils.getDeviceName(getApplicationContext()));
        startCastRequest.setNetworkType("video");
        startCastRequest.setIp("");
        startCastRequest.setRetryCount(0);
        startCastRequest.setSessionId("-1");
        startCastRequest.setDuration("0*0");
        startCastRequest.setTimeout(0);
        // The id is the MD5 of the device id followed by the current epoch milliseconds, so each
        // start gets a different one.
        String userId = Md5Utils.md5(DeviceInfoUtils.getDeviceId(PlayerActivity.this)+String.valueOf(new Date().getTime()));
        startCastRequest.setUserId(userId);
        startCastRequest.setExtra(String.valueOf(new Date().getTime()));

        apiService.startCast(startCastRequest)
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
                        Log.e("BuryingPointService ", "sendStartVideoData onNext" + response.toString());

                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        // Only the first call stores its id, so starts from later intents do not change the key
        // sent on exit. subscribe has already returned at this point, and the key is stored
        // whether or not the request succeeds.
        if(firstStartFlag.equals("Yes")){
            firstStartFlag="No";
            startEventKey= userId;
        }

    }

    /**
     * 显示控制栏
     *
     * @param needAutoDismiss 是否需要在8秒后自动消失
     */
    private void showControls(Boolean needAutoDismiss) {
        controlLayout.setVisibility(View.VISIBLE);

        if (needAutoDismiss) {
            // Pending hide messages are left in place; seekByStep and the OK keys remove message 3
            // before calling this.
            handler.sendEmptyMessageDelayed(3, 8000);
        }
    }

    /**
     * 开始播放视频
     */
    private void startPlay() {
        // The isPlaying guard makes the progress loop and the START sync begin only on a change
        // from not playing to playing. player must be non-null, because it is dereferenced
        // directly.
        if (!player.isPlaying()) {
            player.start();
            handler.sendEmptyMessage(1);
            playButton.setBackgroundResource(R.drawable.button_pause);

            // 修改dlna播放状态
            DLNAInterfaceImp.getInstance(getApplicationContext()).syncMediaPlayState(MediaState.START);
        }

    }

    /* 暂停或继续播放 */
    private void togglePlayPause() {

        try {
            if (player != null) {
                // Pausing removes message 1 so progress stops updating; starting sends it again to
                // restart the one-second loop. Either way, the new state is synced to DLNA.
                if (player.isPlaying()) {
                    player.pause();
                    handler.removeMessages(1);
                    playButton.setBackgroundResource(R.drawable.button_play);

                    // 修改dlna播放状态
                    DLNAInterfaceImp.getInstance(getApplicationContext()).syncMediaPlayState(MediaState.PAUSE);
                } else {
                    player.start();
                    handler.sendEmptyMessage(1);
                    playButton.setBackgroundResource(R.drawable.button_pause);

                    // 修改dlna播放状态
                    DLNAInterfaceImp.getInstance(getApplicationContext()).syncMediaPlayState(MediaState.START);
                }
            }
        } catch (Exception e) {

        }

        showControls(true);
    }

    /* 更新当前进度 */
    private void updateProgress() {
        // Runs only from message 1 and dereferences player without a check; onDestroy removes
        // message 1 before releasing the player.
        long curTime = player.getCurrentPosition();
        long totalTime = totalDuration;

        currentTimeView.setText(NetworkUtils2.formatDuration(curTime));
        if (totalTime != 0) {
            // Example: 30000 of 120000 ms gives 30000 * 100 / 120000 = 25 percent. Multiplying
            // before dividing keeps integer precision, and the long arithmetic avoids int
            // overflow.
            int pro = (int) ((curTime * 100) / totalTime);

            Log.d(TAG,"updateVideoProgress  currentPosition : "+curTime+" /totalDuration"+totalTime+" /progress:"+pro);
            progressSeekBar.setProgress(pro);

            syncProgress((int)curTime,(int)totalTime);
        }
        // Rescheduled even when totalDuration is 0, so the current-time text keeps updating.
        handler.sendEmptyMessageDelayed(1, 1000);

        getNetSpeed(getApplicationContext());

    }

    private void hideControls() {
        controlLayout.setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        if (player != null) {

            // Pending messages are removed before release, so no queued progress update or idle
            // timeout runs against the released player.
            handler.removeMessages(1);
            handler.removeMessages(3);
            handler.removeMessages(4);

            player.release();
            player = null;
        }
        // Runs on every destroy, even if no player was ever created, so an exit report is always
        // sent.
        unregisterActionReceiver();
        sendExitData();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // The first BACK only shows a hint and increments the count; a later one calls
                // exitPlayer. The event is passed on to super afterwards in both cases.
                if (backPressCount > 0) {    //exit

                    exitPlayer();

                } else {

                    backPressCount++;
                    if (!PlayerActivity.this.isFinishing()) {
                        Toast.makeText(context, R.string.player_exit, Toast.LENGTH_SHORT).show();
                    }
                }


                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AppLogger.logInfo("ProcessTag", "onKeyUp keyCode = " + keyCode);
        switch (keyCode) {
            // Every key-up is consumed by returning true, including keys that have no case here.
            case KeyEvent.KEYCODE_ENTER:                        //  回车    OK
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:             // 播放/暂停
            case KeyEvent.KEYCODE_DPAD_CENTER:                  // 方向键的确定
                // The pending auto-hide is removed, and togglePlayPause then shows the bar with a
                // fresh 8 s timer.
                handler.removeMessages(3);
                togglePlayPause();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:                    //  左
            case KeyEvent.KEYCODE_DPAD_RIGHT:                    // 右
                Log.d(TAG, "onKeyUp: ");
                // The key code itself tells seekByStep the direction; anything other than LEFT
                // counts as forward.
                seekByStep(keyCode);
                break;

            default:
                break;
        }
        AppLogger.logInfo("ProcessTag", "onKeyUp finished!");
        return true;
    }


    @Override
    protected void onNewIntent(Intent intent) {

        // A new cast to the running activity reuses it: the new intent replaces the URI and title
        // and restarts the existing player. getIntent() still returns the old intent, because
        // setIntent is not called.
        getIntentData(intent);
    }

    @Override
    protected void onStop() {
        // Leaving the foreground ends the session: STOP is synced and the activity finishes, so it
        // is never resumed.
        exitPlayer();
        super.onStop();

    }
}
