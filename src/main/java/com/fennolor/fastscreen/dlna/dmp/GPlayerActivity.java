/*
 * Plays one media URI handed in by intent, as a video or an audio screen, and can be driven by
 * local keys and the play button or by remote commands that arrive as broadcasts. It reports its
 * state through a static MediaListener. onCreate reads the extras, inflates the layout for the
 * type, builds the MediaPlayer and its listeners, starts asynchronous preparation and registers
 * the receiver. A start requested before preparation finishes is held in startWhenPrepared and
 * replayed in onPrepared. mHandler runs all timed UI work on the main thread: the progress tick,
 * hiding and showing the video panel, the error reset and volume steps. exit() releases the player
 * and finishes the activity.
 */
package com.fennolor.fastscreen.dlna.dmp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.fastscreen.dlna.utils.Utils;
import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.AppBaseApplication;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;
import com.fennolor.fastscreen.tv.ui.CustomSurfaceView;
import com.jalvivo.lipin.dlna.dmr.action.MediaListener;
import com.fennolor.fastscreen.tv.utils.BitmapBackgroudUtils;
import com.fennolor.fastscreen.tv.utils.NewActivityManagerTool;
import com.socks.library.KLog;
import com.structure.androidlib.frame.utils.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 媒体播放器
 */
@SuppressLint("NewApi")
public class GPlayerActivity extends Activity implements MediaController.MediaPlayerControl, View.OnClickListener {
    /**
     * Message codes for mHandler. The two volume codes are also passed to getArithmeticVolume as
     * the direction flag.
     */
    private static final int MEDIA_PLAYER_ERROR = 4000;// 播放出错时更新进度条提示
    private static final int RESTORE_AUDIO_UI_STATE = 4001;
    private static final int MEDIA_PLAYER_PROGRESS_UPDATE = 4002;
    private static final int MEDIA_PLAYER_VOLUME_UP = 4003;
    private static final int MEDIA_PLAYER_VOLUME_DOWN = 4004;
    private static final int MEDIA_VIDEO_TITLE_SEEKBAR_PLAY_GONE = 4005;
    private static final int MEDIA_VIDEO_TITLE_SEEKBAR_PLAY_VISIBLE = 4006;
    public static String TAG = GPlayerActivity.class.getSimpleName();
    protected static String mPageName = GPlayerActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and survives the activity. It is set from outside
     * through setMediaListener and cleared in exit(), which is why every use checks it for null.
     */
    public static MediaListener mMediaListener;
    /**
     * Records whether this class last started playback. The progress tick stops rescheduling
     * itself once this is false. Being static, it carries over to a new instance.
     */
    private static boolean isPlaying = false;
    /**
     * Either "video" or "audio", taken from the intent. initView, the player listeners and the
     * play controls call type.equals with no null check, so the intent must carry a type.
     */
    public String type;
    private ImageButton mPauseButton;
    private SeekBar mSeekBarProgress;
    private TextView mTextViewTime, mTextViewLength, media_title;
    private AudioManager mAudioManager;
    /**
     * Maximum index of the music stream, kept as a double so a remote volume fraction can be
     * multiplied straight into it.
     */
    private double maxVolume;
    private PlayBrocastReceiver playRecevieBrocast = new PlayBrocastReceiver();
    MediaPlayer mMediaPlayer;
    int videoWidth = 0;
    int videoHeight = 0;
    ImageView rl_bg_placard;
    SurfaceHolder surfaceHolder;
    RelativeLayout.LayoutParams lp;
    /**
     * Last position and duration in milliseconds, as sampled by the progress tick.
     * RESTORE_AUDIO_UI_STATE reports this position back to the listener.
     */
    private int position;
    private int duration;
    private String name;
    private String playURI;
    CustomSurfaceView surfaceView;
    private int screenWidth;
    private int screenHeight;
    RelativeLayout rl_whole_layout;
    /**
     * True while video plays and the panel is due to hide. A hide message queued before a pause
     * finds it false and leaves the panel shown.
     */
    private boolean isHide = false;
    /**
     * The first back press only increments this and shows a toast; any later press exits. The
     * count is never reset.
     */
    private int mBackCount;
    /**
     * True from onPrepared until the next reset in setMediaUri. seekTo, stop and the local play
     * toggle act only while it is set.
     */
    private boolean prepared;
    /**
     * Set when start() is called before preparation finishes. onPrepared then starts playback.
     * pause, stop and setMediaUri clear it so the pending start is dropped.
     */
    private boolean startWhenPrepared;
    private ImageOptions imageOptions;
    ImageView iv_bg_album;

    public static void setMediaListener(MediaListener mediaListener) {
        mMediaListener = mediaListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches the RGB_888 format the video surface holder is given in initView.
        getWindow().setFormat(PixelFormat.RGB_888);
        NewActivityManagerTool.addActivityInstantiation(TAG, this);
        // The extras must be read first, because initLay and initView branch on type. setMediaUri
        // needs the player that initMediaPlayer creates.
        getIntentData(getIntent());
        initLay();
        initView();
        initMediaPlayer();
        setMediaUri();
        setMediaTitle();
        // The receiver is registered last, so remote commands only arrive once the player exists.
        registerBrocast();
    }

    /**
     * Any extra may be absent. name and playURI are checked with isEmpty before use; type is not.
     */
    private void getIntentData(Intent intent) {
        name = intent.getStringExtra("name");
        type = intent.getStringExtra("type");
        playURI = intent.getStringExtra("playURI");
    }

    /**
     * A type other than "video" or "audio" sets no content view. The findViewById calls in
     * initView would then find no views.
     */
    private void initLay() {
        if (type != null) {
            if (type.equals("video")) {
                setContentView(R.layout.video_gplayer);
            } else if (type.equals("audio")) {
                setContentView(R.layout.audio_gplayer);
                // Built only for audio. onNewIntent uses it to load a random background picture
                // into rl_bg_placard.
                imageOptions = new ImageOptions.Builder()
                        .setUseMemCache(true)
                        .setConfig(Bitmap.Config.RGB_565)
                        .setRadius(DensityUtil.dip2px(0))
                        .setCrop(false)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setFailureDrawableId(R.drawable.split_shire)
                        .setFadeIn(true)
                        .setIgnoreGif(false)
                        .build();
            }
        }
    }

    private void initView() {
        // The screen size from global data is the area that updateVideoLayout and changeVideoSize
        // fit the video into.
        screenWidth = AppGlobalData.screenWidth;
        screenHeight = AppGlobalData.screenHeight;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        media_title = (TextView) findViewById(R.id.media_title);
        mTextViewTime = (TextView) findViewById(R.id.current_time);
        mTextViewLength = (TextView) findViewById(R.id.totle_time);
        mPauseButton = (ImageButton) findViewById(R.id.play);
        mPauseButton.setOnClickListener(this);
        mSeekBarProgress = (SeekBar) findViewById(R.id.seekBar_progress);
        if (type.equals("video")) {
            rl_whole_layout = (RelativeLayout) findViewById(R.id.rl_whole_layout);
            surfaceView = (CustomSurfaceView) findViewById(R.id.gplayer_surfaceview);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setFormat(PixelFormat.RGB_888);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Only surfaceChanged does any work. It attaches the holder to the player once the
            // surface has a size, so video has no display before that callback.
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    KLog.v(TAG, "surfaceDestroyed Called");
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    KLog.d(TAG, "surfaceCreated Called");
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    KLog.v(TAG, "surfaceChanged Called");
                    if (mMediaPlayer != null) {
                        holder.setFixedSize(width, height);
                        mMediaPlayer.setDisplay(holder);
                    }
                }
            });

        } else if (type.equals("audio")) {
            // Default audio background. onNewIntent may later replace it with a random picture.
            rl_bg_placard = (ImageView) findViewById(R.id.rl_bg_placard);
            rl_bg_placard.setImageBitmap(BitmapBackgroudUtils.getBitmapFromRes(R.drawable.split_shire, getResources()));
        }
    }

    private void initMediaPlayer() {
        // Keeps a single player instance if one already exists.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        // On completion the listener hears endOfMedia. The player is stopped and then re-prepared
        // on the same URI by setMediaUri, so audio can be replayed from the start. Video exits
        // instead, and audio resets its UI through the handler.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                KLog.v(TAG, "onCompletion Called");
                if (mMediaListener != null) {
                    mMediaListener.endOfMedia();
                }
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    setMediaUri();
                }
                if (type.equals("video")) {
                    exit();
                } else if (type.equals("audio")) {
                    mHandler.sendEmptyMessage(RESTORE_AUDIO_UI_STATE);
                }
            }
        });

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener. The error toast and UI reset are posted 100 ms later on the
        // handler.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                KLog.d(TAG, "onError Called");
                KLog.e(TAG, "what=" + what);
                KLog.e(TAG, "extra=" + extra);
                mHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_ERROR, 100);
                if (mMediaListener != null) {
                    mMediaListener.playError();
                }
                return true;
            }
        });

        // Only logs the info codes. Returning true reports every code as handled.
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                KLog.v(TAG, "onInfo Called" + " what=" + what + ",extra=" + extra);
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    KLog.v(TAG, "Media Info, Media Info buffering start" + extra);

                } else if (what == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING) {
                    KLog.v(TAG, "Media Info, Media Info Bad Interleaving " + extra);

                } else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
                    KLog.v(TAG, "Media Info, Media Info Not Seekable " + extra);

                } else if (what == MediaPlayer.MEDIA_INFO_UNKNOWN) {
                    KLog.v(TAG, "Media Info, Media Info Unknown " + extra);

                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                    KLog.v(TAG, "MediaInfo, Media Info Video Track Lagging " + extra);

                } else if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
                    KLog.v(TAG, "MediaInfo, Media Info Metadata Update " + extra);

                }

                return true;
            }
        });
        // Marks the source as ready and replays a start that was requested while preparing, such
        // as the one from the first onResume.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @SuppressLint("FloatMath")
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                KLog.v(TAG, "onPrepared Called");
                prepared = true;
                if (startWhenPrepared) {
                    start();
                }
            }
        });

        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                KLog.v(TAG, "onSeekComplete Called");

            }
        });

        // Zero sizes are skipped because updateVideoLayout divides by the video width and height.
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                KLog.v(TAG, "onVideoSizeChanged Called");
                if (width != 0 && height != 0) {
                    updateVideoLayout();
                } else {
                    KLog.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
                }

            }
        });

        // The buffered percent goes to the secondary progress, on the same percent scale as the
        // progress the tick sets.
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mSeekBarProgress != null) {
                    mSeekBarProgress.setSecondaryProgress(percent);
                }

            }
        });
    }

    /**
     * reset() returns the player to idle, so both flags are cleared with it; otherwise a stale
     * pending start could fire for the new source. An empty URI leaves the player as it is. If
     * setDataSource throws, the exception is only logged and prepared stays false, so a later
     * start() only defers.
     */
    private void setMediaUri() {
        if (!TextUtils.isEmpty(playURI)) {
            try {
                mMediaPlayer.reset();
                prepared = false;
                startWhenPrepared = false;
                mMediaPlayer.setDataSource(playURI);
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                KLog.v(TAG, e.getMessage());
            }
        }


    }

    /**
     * An empty name keeps whatever title the layout already shows.
     */
    private void setMediaTitle() {
        if (!TextUtils.isEmpty(name)) {
            media_title.setText(name);
        }
    }


    /**
     * Reuses the running activity for a new URI. The layout and views are rebuilt only when the
     * type changes. For audio, a picture is drawn from AppGlobalData.picturePaths at an index in
     * [0, size); for example, with 3 paths the index is 0, 1 or 2.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        KLog.v(TAG, "onNewIntent");
        String oldType = type;
        getIntentData(intent);
        if (!type.equals(oldType)) {
            initLay();
            initView();
        }
        setMediaUri();
        setMediaTitle();
        if (type.equals("audio")) {
            if (AppGlobalData.picturePaths != null && AppGlobalData.picturePaths.size() > 0) {
                Random random = new Random();
                int result = random.nextInt(AppGlobalData.picturePaths.size());
                KLog.d("lipin", AppGlobalData.picturePaths.get(result));
                x.image().bind(rl_bg_placard, AppGlobalData.picturePaths.get(result), imageOptions);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Before preparation, start() only sets startWhenPrepared. The onResume right after onCreate
     * therefore makes playback begin as soon as the source is prepared.
     */
    @Override
    protected void onResume() {
        start();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // pause() also clears startWhenPrepared, so a pending auto-start is cancelled when the
        // activity leaves the foreground.
        pause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        // Pauses the player directly, without touching isPlaying, the panel or the listener.
        if (mMediaPlayer != null && prepared) {
            mMediaPlayer.pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver before exit() releases the player. exit() null-checks the
        // player, so a second call after a back-press exit does nothing to it.
        super.onDestroy();
        unregisterBrocast();
        exit();
    }

    /**
     * Every key returns true and is consumed here, including the volume keys. These are applied
     * through the handler with the system volume UI shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                doPauseResume();
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                mHandler.sendEmptyMessage(MEDIA_PLAYER_VOLUME_UP);
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mHandler.sendEmptyMessage(MEDIA_PLAYER_VOLUME_DOWN);
                break;

            case KeyEvent.KEYCODE_BACK:
                if (mBackCount > 0) {
                    exit();
                } else {
                    mBackCount++;
                    CustomToast.showToast(AppBaseApplication.appContext, R.string.player_exit);
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * mHandler is created during construction, on the main thread, so every message below runs on
     * the UI thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            KLog.d(TAG, "msg=" + msg.what);
            switch (msg.what) {
                // Reports position 0 and the last sampled position to the listener, and puts the
                // play icon back on the button.
                case RESTORE_AUDIO_UI_STATE:
                    updateSeekBarAndTextTime(0, position);
                    mPauseButton.setBackgroundResource(R.drawable.button_play);
                    break;

                // This tick reschedules itself every 1000 ms only while the player is playing and
                // isPlaying is set. It stops if the player is idle or throws. When isPlaying is
                // false it only hides the panel if isHide is set. For example, position 45000 and
                // duration 180000 give progress 25 and times built from 45 and 180 seconds.
                case MEDIA_PLAYER_PROGRESS_UPDATE:
                    if (mMediaPlayer != null) {
                        try {
                            if (!mMediaPlayer.isPlaying()) {
                                return;
                            }
                        } catch (Exception e) {
                            return;
                        }
                        if (!isPlaying) {
                            // 未处于播放状态时按隐藏控制面板处理
                            if (isHide) {
                                rl_whole_layout.setVisibility(View.GONE);
                            }
                            return;
                        }
                        position = mMediaPlayer.getCurrentPosition();
                        duration = mMediaPlayer.getDuration();
                        if (mMediaListener != null) {
                            mMediaListener.positionChanged(position);
                            mMediaListener.durationChanged(duration);
                        }

                        mTextViewLength.setText(Utils.secToTime(duration / 1000));
                        int progress = 0;
                        // A duration of 0 or less, as with live streams, keeps the progress at 0
                        // instead of dividing by it.
                        if (duration > 0) {
                            progress = ((position * 100) / duration);
                        }
                        mSeekBarProgress.setProgress(progress);

                        mTextViewTime.setText(Utils.secToTime(position / 1000));
                        mHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PROGRESS_UPDATE, 1000);
                    }
                    break;

                case MEDIA_PLAYER_ERROR:
                    // Runs 100 ms after onError. It shows the toast, zeroes the time texts and
                    // seek bar, and shows the play icon.
                    CustomToast.showToast(AppBaseApplication.appContext, R.string.tip_media_player_error);
                    updateSeekBarAndTextTime(0, 0);
                    mPauseButton.setBackgroundResource(R.drawable.button_play);
                    break;

                case MEDIA_PLAYER_VOLUME_UP:
                    // Moves the music stream one step, clamped by getArithmeticVolume, and shows
                    // the system volume UI.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getArithmeticVolume(MEDIA_PLAYER_VOLUME_UP),
                            AudioManager.FLAG_SHOW_UI);
                    break;

                case MEDIA_PLAYER_VOLUME_DOWN:
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getArithmeticVolume(MEDIA_PLAYER_VOLUME_DOWN),
                            AudioManager.FLAG_SHOW_UI);
                    break;

                case MEDIA_VIDEO_TITLE_SEEKBAR_PLAY_GONE:
                    //隐藏视频的控制面板
                    if (isHide) {
                        rl_whole_layout.setVisibility(View.GONE);
                    }
                    break;

                case MEDIA_VIDEO_TITLE_SEEKBAR_PLAY_VISIBLE:
                    //显示视频的控制面板
                    rl_whole_layout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Toggles playback for the center key and the play button. Unlike start(), it does nothing
     * before preparation rather than deferring. Unlike start() and pause(), it always refreshes
     * the button icon, whether or not a listener is set.
     */
    private void doPauseResume() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                isPlaying = false;
                if (type.equals("video")) {
                    isHide = false;
                    mHandler.sendEmptyMessage(MEDIA_VIDEO_TITLE_SEEKBAR_PLAY_VISIBLE);
                }
                if (mMediaListener != null) {
                    mMediaListener.pause();
                }
            } else if (prepared) {
                mMediaPlayer.start();
                isPlaying = true;
                // The first progress tick comes 800 ms after starting. For video, the panel hides
                // after 5 s unless a pause clears isHide first.
                mHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PROGRESS_UPDATE, 800);
                if (type.equals("video")) {
                    isHide = true;
                    mHandler.sendEmptyMessageDelayed(MEDIA_VIDEO_TITLE_SEEKBAR_PLAY_GONE, 5000);
                }
                if (mMediaListener != null) {
                    mMediaListener.start();
                }
            }

            updatePausePlay();
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.play:
                doPauseResume();
                break;
            default:
                break;
        }

    }

    /**
     * Shrinks a video larger than the screen by the larger of the two ratios, keeping its shape,
     * and centers it. For example, 3840x2160 on a 1920x1080 screen gives ratios 2 and 2, so
     * 1920x1080. Smaller videos keep their native size.
     */
    public void changeVideoSize() {
        videoWidth = mMediaPlayer.getVideoWidth();
        videoHeight = mMediaPlayer.getVideoHeight();
        //根据视频的属性调整播放视频的宽高
        if (videoWidth > screenWidth || videoHeight > screenHeight) {
            float wRatio = (float) videoWidth / (float) screenWidth;
            float hRatio = (float) videoHeight / (float) screenHeight;
            float ratio = Math.max(wRatio, hRatio);
            videoWidth = (int) Math.ceil((float) videoWidth / ratio);
            videoHeight = (int) Math.ceil((float) videoHeight / ratio);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(lp);
    }

    /**
     * Always asks for landscape and fills the parent, using margins to letterbox. For a 720x1280
     * video on a 1920x1080 screen, the integer product 1080*720/1280 is 607, so the side margins
     * are (1920-607)/2 = 656. A 1280x720 video gives 1920*720/1280 = 1080, so the margins are 0.
     */
    protected void updateVideoLayout() {
        videoWidth = mMediaPlayer.getVideoWidth();
        videoHeight = mMediaPlayer.getVideoHeight();
        if (videoWidth < videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            int margin = (screenWidth - (int) (screenHeight * videoWidth / videoHeight)) / 2;
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(margin, 0, margin, 0);
            if (surfaceView != null) {
                surfaceView.setLayoutParams(lp);
            } else if (type.equals("video")) {
                surfaceView = (CustomSurfaceView) findViewById(R.id.gplayer_surfaceview);
                surfaceView.setLayoutParams(lp);
            }

            KLog.d(TAG, "onVideoSizeChanged 竖屏录制的视频");
            KLog.d(TAG, "margin:" + margin);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            int margin = (screenHeight - (int) (screenWidth * videoHeight / videoWidth)) / 2;
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, margin, 0, margin);
            surfaceView.setLayoutParams(lp);
            KLog.d(TAG, "onVideoSizeChanged 横屏录制的视频");
            KLog.d(TAG, "margin:" + margin);
        }

        KLog.d(TAG, "screenWidth:" + screenWidth);
        KLog.d(TAG, "screenHeight:" + screenHeight);
        KLog.d(TAG, "densityDpi:" + AppGlobalData.densityDpi);

        KLog.d(TAG, "VideoSize width:" + videoWidth + " height:" + videoHeight);

    }

    /**
     * Releases the player and sets it to null, so the null checks elsewhere skip it afterwards. It
     * clears the static listener, removes this activity from NewActivityManagerTool and finishes.
     */
    public void exit() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMediaListener = null;
        NewActivityManagerTool.rmActivityInstantiation(TAG);
        finish();
    }

    /**
     * The listener receives the given position and duration. The on-screen times and the progress
     * are set to zero whatever is passed in.
     */
    protected void updateSeekBarAndTextTime(int position, int duration) {
        if (mMediaListener != null) {
            mMediaListener.positionChanged(position);
            mMediaListener.durationChanged(duration);
        }
        mTextViewLength.setText(Utils.secToTime(0L));
        mSeekBarProgress.setProgress(0);

        mTextViewTime.setText(Utils.secToTime(0L));

    }

    /**
     * The icon follows the player's real state, not the isPlaying flag.
     */
    private void updatePausePlay() {

        if ((mMediaPlayer != null) && (mPauseButton != null)) {
            int resId = mMediaPlayer.isPlaying() ? R.drawable.button_pause : R.drawable.button_play;
            mPauseButton.setBackgroundResource(resId);
        }
    }


    /**
     * Commands are chosen by the "executActionMsg" extra, not by the intent action. Every command
     * is ignored once exit() has set the player to null. The position field here belongs to the
     * receiver and is separate from the activity's position.
     */
    class PlayBrocastReceiver extends BroadcastReceiver {
        private int position;
        private int volume;

        @Override
        public void onReceive(Context context, Intent intent) {
            String executActionMsg = intent.getStringExtra("executActionMsg");
            if (executActionMsg == null) {
                return;
            }
            if (executActionMsg.equals("com.zxt.droiddlna.action.play") && mMediaPlayer != null) {
                start();
            } else if (executActionMsg.equals("com.zxt.droiddlna.action.pause") && mMediaPlayer != null) {
                pause();
            } else if (executActionMsg.equals("com.zxt.droiddlna.action.seek") && mMediaPlayer != null) {
                // The position is in milliseconds. seekTo skips it before preparation, and
                // playback is then started if it was not running.
                position = intent.getIntExtra("position", 0);
                seekTo(position);
                if (!isPlaying) {
                    start();
                }
            } else if (executActionMsg.equals("com.zxt.droiddlna.action.setvolume") && mMediaPlayer != null) {
                // The volume extra is a fraction of the maximum. For example, 0.5 with a maximum
                // of 15 gives 7.5, which rounds to 8.
                volume = (int) Math.round((intent.getDoubleExtra("volume", 0) * maxVolume));
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
                KLog.d(TAG, volume + "");
            } else if (executActionMsg.equals("com.zxt.droiddlna.action.stop") && mMediaPlayer != null) {
                stop();
            }
        }
    }

    /**
     * A fixed 1 is returned here. getBufferPercentage below returns a fixed 0, while the buffered
     * percent goes only to the seek bar.
     */
    @Override
    public int getAudioSessionId() {
        return 1;

    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * These three read mMediaPlayer with no null check, so they can only be called before exit().
     */
    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        // Clears any pending start even when nothing is playing. The rest runs only if the player
        // is actually playing. The button icon is refreshed only when a listener is set.
        startWhenPrepared = false;
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                isPlaying = false;
                if (type.equals("video")) {
                    isHide = false;
                    mHandler.sendEmptyMessage(MEDIA_VIDEO_TITLE_SEEKBAR_PLAY_VISIBLE);
                }
                if (mMediaListener != null) {
                    mMediaListener.pause();
                    updatePausePlay();
                }
            }

        }
    }

    @Override
    public void seekTo(int pos) {
        // Ignored until the source is prepared. The listener is told the target position at once,
        // not when onSeekComplete arrives.
        if (!prepared) {
            return;
        }
        mMediaPlayer.seekTo(pos);
        if (mMediaListener != null) {
            mMediaListener.positionChanged(pos);
        }
    }

    @Override
    public void start() {
        try {
            if (mMediaPlayer != null) {
                // Before preparation, the request is stored for onPrepared instead of being sent
                // to the player.
                if (!prepared) {
                    startWhenPrepared = true;
                    return;
                }
                mMediaPlayer.start();
                isPlaying = true;
                mHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PROGRESS_UPDATE, 800);
                if (type.equals("video")) {
                    isHide = true;
                    mHandler.sendEmptyMessageDelayed(MEDIA_VIDEO_TITLE_SEEKBAR_PLAY_GONE, 5000);
                }

                if (mMediaListener != null) {
                    mMediaListener.start();
                    updatePausePlay();
                }
            }
        } catch (Exception e) {
            KLog.e(TAG, "start()", e);
        }
    }

    /**
     * Clears a pending start, stops a prepared player and marks isPlaying false, which ends the
     * progress tick at its next run. The listener is then told playback has stopped.
     */
    public void stop() {
        startWhenPrepared = false;
        try {
            if (prepared) {
                mMediaPlayer.stop();
            }
            isPlaying = false;
            if (mMediaListener != null) {
                mMediaListener.stop();

            }
        } catch (Exception e) {
            KLog.e(TAG, "stop()", e);
        }
    }

    /**
     * Registers for two actions. onReceive tells commands apart by their extra, not by which
     * action arrived.
     */
    public void registerBrocast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zxt.droiddlna.action.dmr");
        intentFilter.addAction("com.zxt.droiddlna.action.video.play");
        this.registerReceiver(playRecevieBrocast, intentFilter);
    }

    public void unregisterBrocast() {
        // Paired with the single registration in onCreate and called from onDestroy.
        this.unregisterReceiver(playRecevieBrocast);
    }

    /**
     * Returns the current music volume moved by one step and clamped to [0, maxVolume]. With a
     * maximum of 15, up from 14 gives 15, up from 15 stays 15, and down from 0 stays 0. Any other
     * flag returns the current volume unchanged.
     */
    protected int getArithmeticVolume(int flag) {
        int currentVolume = (int) Math.round((double) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        int maxStreamVolume = (int) Math.round(maxVolume);

        switch (flag) {
            case MEDIA_PLAYER_VOLUME_UP:
                if (currentVolume < maxStreamVolume) {
                    currentVolume++;
                }
                break;
            case MEDIA_PLAYER_VOLUME_DOWN:
                if (currentVolume > 0) {
                    currentVolume--;
                }
                break;
            default:
                break;
        }
        return currentVolume;
    }

}
