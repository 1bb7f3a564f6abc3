/*
 * Plays DLNA-cast media in an activity built on the base player activity, binding its player
 * callbacks to a loading overlay, seek bar, time labels and play button, and reporting progress
 * and state back to the DLNA renderer through DLNAInterfaceImp. Remote commands arrive two ways: a
 * broadcast receiver registered in onCreate for the DLNA control action and for closed system
 * dialogs, and EventBus subscriptions for exit and speed events; onDestroy removes both. Remote
 * keys drive play and pause, 15-second seeks and a two-press back exit. One main-looper handler
 * carries both the control-hiding runnable and the back-press reset, so each is removed before it
 * is posted again.
 */
package com.talsarex.fastcast.player.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.player.Player2;
import app.player.activity.BasePlayerActivity;
import app.player.type.PlayerSelector;
import app.player.type.PlayerType;
import app.player.core.PlayerState2;
import app.player.util.PlayerLog;
import app.player.util.TimeFormatter;

import com.fennolor.fastscreen.tv.R;
import com.talsarex.fastcast.dlna.dmr.MediaState;
import com.talsarex.fastcast.dlna.dmr.imp.DLNAInterfaceImp;
import com.talsarex.fastcast.player.activity.callback.OnBroadcastReceiverCallback;
import com.talsarex.fastcast.player.activity.event.ExitEvent;
import com.talsarex.fastcast.player.activity.event.PlaySpeedEvent;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@PlayerSelector(type = PlayerType.EXO_PLAYER)
public class PlayerActivity extends BasePlayerActivity<Player2> {

    /**
     * 快进时间，单位为毫秒
     */
    public static final long FAST_SEEK_TIME = 15 * 1000;

    /**
     * 正常播放5秒后隐藏控制ui
     */
    public static final long SHOW_UI_CONTROL_DELAY_MILLIS = 5 * 1000;

    /**
     * 音频播放时的背景图片
     */
    private static final int[] AUDIO_BACK_IMAGE = {R.drawable.musicbg0, R.drawable.musicbg1};

    /**
     * Overlay shown between onBufferStart and onBufferEnd; onBufferRate writes the download speed
     * into tv_loading_rate as KB/s.
     */
    private RelativeLayout loadingView;
    private TextView tv_loading_rate;
    /**
     * For video the bar shows buffered percent on a 0–100 scale (onBufferingUpdate); for audio it
     * shows position against duration (updatePlayProgress).
     */
    private SeekBar seekBarProgress;
    private TextView currentTimeTextView;
    private TextView totalTimeTextView;
    private ImageButton playBtn;
    private TextView media_title;


    /**
     * 隐藏控制的ui
     */
    private RelativeLayout wholeLayout;
    /**
     * 控制ui的显示和隐藏
     */
    private ControlRunnable controlRunnable;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so its lifetime matches
     * the activity.
     */
    private PlayControlBroadcastReceiver playControlBroadcastReceiver;

    /**
     * 是否是自己
     */
    public boolean isSelf = false;

    /**
     * handleMessage adds nothing to the base Handler; the handler only serves to post and remove
     * controlRunnable, backRunnable and the exit callback on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 改变音频播放的背景图片
     */
    private void changeAudioPlayBackImage() {
        if (isAudio()) {
            // With two backgrounds in the array, the index is 0 or 1, picked afresh each time the
            // method runs.
            int index = new Random().nextInt(AUDIO_BACK_IMAGE.length);
            ImageView bgImage = findViewById(R.id.rl_bg_placard);
            bgImage.setImageResource(AUDIO_BACK_IMAGE[index]);
        }
    }

    /**
     * 查找视图
     */
    private void findView() {
        loadingView = findViewById(R.id.loadingView);
        tv_loading_rate = findViewById(R.id.tv_loading_rate);

        seekBarProgress = findViewById(R.id.seekBar_progress);
        seekBarProgress.setProgress(0);
        currentTimeTextView = findViewById(R.id.current_time);
        totalTimeTextView = findViewById(R.id.totle_time);
        playBtn = findViewById(R.id.play);
        media_title = findViewById(R.id.media_title);
        wholeLayout = findViewById(R.id.rl_whole_layout);

        // Reread on every findView call, defaulting to false when the extra is absent; when true,
        // D-pad seeks are ignored and a remote stop does not close the activity.
        isSelf = getIntent().getBooleanExtra("isSelf", false);
        PlayerLog.logError("isSelf = " + isSelf);
    }

    /**
     * When isShow is true, run hides the layout; when it is false, run shows it. Until setShow
     * gives it a layout, as for audio, run does nothing.
     */
    public static class ControlRunnable implements Runnable {

        private RelativeLayout wholeLayout;
         /**
          * True means the next run hides the layout, false means it shows it; setShow sets it
          * together with the layout before each post.
          */
         boolean isShow = true;

        @Override
        public void run() {
            if (wholeLayout != null)
                wholeLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }

        public void setShow(RelativeLayout wholeLayout,boolean isShow){
            this.wholeLayout = wholeLayout;
            this.isShow = isShow;
        }
    }


    /**
     * Resets the back-press counter once the two-second window posted in onKeyDown runs out.
     */
    private  Runnable backRunnable = () -> mBackCount = 0;
    int mBackCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();

        // String.valueOf turns a missing "name" extra into the text "null" rather than throwing.
        media_title.setText(String.valueOf(getIntent().getStringExtra("name")));
        controlRunnable = new ControlRunnable();
        // The receiver callback is posted to the main handler, so finish runs there; only a stop
        // command while isSelf is true leaves the activity open, and a Home press (byStopCommand
        // false) always finishes it.
        playControlBroadcastReceiver = new PlayControlBroadcastReceiver(getPlayer(),(byStopCommand) -> handler.post(() -> {
            if(byStopCommand && isSelf){

            }else{
                finish();
            }
        }));
        IntentFilter intentFilter = new IntentFilter("com.dlna.play.control.action");
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From Android 13 the receiver is registered as not exported, so other apps cannot send it
        // the custom control action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playControlBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playControlBroadcastReceiver, intentFilter);
        }
        changeAudioPlayBackImage();
        // Must pair with the unregister in onDestroy; registering twice would make EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int layoutAudioResourceId() {
        return R.layout.activity_test_audio;
    }

    @Override
    public int layoutResourceId() {
        return R.layout.activity_test_video;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates the title and audio background for the media in the new intent without
        // rebuilding the views.
        media_title.setText(String.valueOf(getIntent().getStringExtra("name")));

        changeAudioPlayBackImage();
    }


    @Override
    protected void reFindPlayControlView() {
        // Rebinds every view field and rereads isSelf by running findView again.
        findView();
    }

    @Override
    public void onBufferEnd() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onBufferRate(int speed) {
        tv_loading_rate.setText(speed + "KB/s");
    }

    @Override
    public void onBufferStart() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (!isAudio()) {
            seekBarProgress.setMax(100);
            seekBarProgress.setProgress(percent);
        }
    }

    @Override
    public void onCompletion() {
        // On completion DLNA is told position 0 of duration 0.
        notifyDLNAPosition(0, 0);
    }


    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate; a receiver left registered
        // would leak the activity.
        unregisterReceiver(playControlBroadcastReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onError(int what, Object extra) {
        Log.e("qzk", "what:" + what + "  onError: " + extra);
        Toast.makeText(this, getResources().getString(R.string.tip_media_unsupported_format), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventExit(ExitEvent event) {
        // An event of type 0 is ignored; any other type closes the player.
        if (event.getType() != 0) {
            runOnUiThread(
                    () -> finish()
            );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPlaySpeed(PlaySpeedEvent event) {
        // The speed value from the event is passed to the player unchanged.
        getPlayer().setSpeed(event.getSpeedValue());
    }

    @Override
    public void onInfo(int what, int extra) {
        Log.d("qzk", "info: " + what + ", extra = " + extra);
    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // First press within two seconds: count goes 0 to 1, the reset is rescheduled, a toast
            // prompts and the key is consumed; a second press before the reset finishes the
            // activity and then falls through to super.
            case KeyEvent.KEYCODE_BACK:
                // 退出播放
                if (mBackCount == 0) {
                    mBackCount++;
                    handler.removeCallbacks(backRunnable);
                    handler.postDelayed(backRunnable, 2 * 1000);
                    Toast.makeText(this, R.string.player_exit, Toast.LENGTH_SHORT).show();
                    return true;
                }
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every branch, including keys not listed, returns true, so no key-up reaches the base
        // activity.
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Toggles play state; the resulting callbacks update the icon and the control
                // timer through updatePlayingOrPause.
                if (getPlayer().isPlaying()) {
                    getPlayer().pause();
                } else {
                    getPlayer().start();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                //是自己时不能拖动进度条
                if(!isSelf){
                    seekToPosition(keyCode);
                }

                break;
            default:
                return true;
        }
        return true;
    }


    /**
     * 中控发送的播放控制广播接收器
     */
    private static class PlayControlBroadcastReceiver extends BroadcastReceiver {
        /** 常量-按下Home键 */
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        /** 常量-原因字段 */
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

        public PlayControlBroadcastReceiver(Player2 player,OnBroadcastReceiverCallback onBroadcastReceiverCallback) {
            mediaPlayer = player;
            broadcastReceiverCallback = onBroadcastReceiverCallback;
        }

        private OnBroadcastReceiverCallback broadcastReceiverCallback;

        private Player2 mediaPlayer;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Prefixing "" keeps a null action from throwing, turning it into the text "null",
            // which matches neither branch.
            if ("com.dlna.play.control.action".equalsIgnoreCase("" + intent.getAction())) {
                if (mediaPlayer == null) {
                    return;
                }
                // The command name travels in the executeActionMsg extra; without it the broadcast
                // is dropped.
                String actionMsg = intent.getStringExtra("executeActionMsg");
                if (actionMsg == null) {
                    return;
                }
                switch (actionMsg) {
                    case "com.dlna.play.control.action.play":
                        mediaPlayer.start();
                        break;
                    case "com.dlna.play.control.action.pause":
                        mediaPlayer.pause();
                        break;
                    // Stops playback before telling the activity, passing true so the callback can
                    // keep the player open when isSelf is set.
                    case "com.dlna.play.control.action.stop":
                        PlayerLog.logError("receiver stop");
                        mediaPlayer.stop();
                        if(broadcastReceiverCallback != null){
                            broadcastReceiverCallback.onExit(true);
                        }

                        break;
                    case "com.dlna.play.control.action.seek":
                        int position = intent
                                .getIntExtra("com.dlna.play.control.action.seek.position", 0);
                        // A position of 0, which is also the default when the extra is missing, is
                        // treated as no seek and ignored.
                        if (position == 0) {
                            return;
                        }
                        mediaPlayer.seekTo(position);
                        break;
                    default:
                        break;
                }
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equalsIgnoreCase(intent.getAction())) {
                // Home key presses reach the receiver as a closed-system-dialogs broadcast whose
                // reason extra is "homekey"; other reasons are ignored.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    if(broadcastReceiverCallback != null){
                        broadcastReceiverCallback.onExit(false);
                    }
                }
            }
        }
    }

    /**
     * 左右键快进快退
     *
     * @param keyCode 按键码，KEYCODE_DPAD_LEFT或KEYCODE_DPAD_RIGHT
     */
    private void seekToPosition(int keyCode) {
        if (getPlayer() != null) {
            // 先移除handler队列中的message，防止contoller被立即隐藏
            handler.removeCallbacks(controlRunnable);
            // 延时5000毫秒，隐藏contoller
            handler.postDelayed(controlRunnable, SHOW_UI_CONTROL_DELAY_MILLIS);

            // 调整当前播放进度
            long currentPosition = getPlayer().getCurrentPosition();
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left subtracts 15 s and clamps at zero: at 10 000 ms the target becomes 0, at 40
                // 000 ms it becomes 25 000.
                currentPosition = (currentPosition - FAST_SEEK_TIME) < 0 ? 0 : (currentPosition - FAST_SEEK_TIME);
            } else {
                // Right is skipped when it would pass the end: at 50 000 ms of a 60 000 ms item,
                // 65 000 exceeds the duration, so no seek happens, though the hide timer was
                // already rescheduled.
                if ((currentPosition + FAST_SEEK_TIME) > getPlayer().getDuration()) {
                    return;
                }
                currentPosition = currentPosition + FAST_SEEK_TIME;
            }

            getPlayer().seekTo(currentPosition);
            if (!getPlayer().isPlaying()) {
                // 播放seek后的，防止暂停状态下，快进或倒退只能播放一帧
                getPlayer().start();
            }

        }
    }

    /**
     * 同步播放进度给DLNA
     *
     * @param currentPosition 当前播放进度
     * @param duration        视频总时间
     */
    public void notifyDLNAPosition(int currentPosition, int duration) {
        // Hands the values to the DLNA singleton so the remote controller can show progress.
        DLNAInterfaceImp.getInstance(getApplicationContext()).updatePlayProgress(currentPosition, duration);
    }

    /**
     * 更新播放时间和进度
     *
     * @param currentPosition 当前播放时间
     * @param duration        视频总时间
     */
    @Override
    public void updatePlayProgress(long currentPosition, long duration) {
        if (isAudio()) {
            // Only audio uses the bar for position, with millisecond values cast to int for the
            // bar's range.
            seekBarProgress.setMax((int) duration);
            seekBarProgress.setProgress((int) currentPosition);
        }

        currentTimeTextView.setText(TimeFormatter.formatTime(currentPosition));
        totalTimeTextView.setText(TimeFormatter.formatTime(duration));
        // Each progress tick from the base player is forwarded to DLNA along with the on-screen
        // labels.
        notifyDLNAPosition((int) currentPosition, (int) duration);
    }


    @Override
    public boolean showNetSpeed() {
        return true;
    }



    /**
     * 同步播放状态给DLNA
     *
     * @param playerState 播放状态
     */
    @Override
    public void updatePlayerState(PlayerState2 playerState) {
        // Only these four states are reported to DLNA; any other state leaves the last reported
        // DLNA state in place.
        switch (playerState) {
            case PLAYING:// 播放中
                DLNAInterfaceImp
                        .getInstance(this)
                        .syncMediaPlayState(MediaState.START);
                break;
            case STOP:
                DLNAInterfaceImp
                        .getInstance(this)
                        .syncMediaPlayState(MediaState.STOP);
                break;
            case COMPLETED:
                DLNAInterfaceImp
                        .getInstance(this)
                        .syncMediaPlayState(MediaState.END_OF_MEDIA);
                break;
            case PAUSED:
                DLNAInterfaceImp
                        .getInstance(this)
                        .syncMediaPlayState(MediaState.PAUSE);
                break;
            default:
                break;
        }
    }

    /**
     * 更新播放暂停图标
     *
     * @param isPlaying 是否是播放状态
     */
    @Override
    public void updatePlayingOrPause(boolean isPlaying) {
        // Icon shows pause while playing and play while paused.
        playBtn.setBackgroundResource(isPlaying ? R.drawable.button_pause : R.drawable.button_play);
        if (controlRunnable != null) {
            // 1.先移除handler队列中已有的隐藏控制器消息
            // 2.重新设置一个自动隐藏call，5秒后handler做隐藏控制器处理
            if (!isAudio()) {
                handler.removeCallbacks(controlRunnable);
                // Playing hides the controls after five seconds; pausing shows them after 100 ms.
                // Audio is skipped, so its layout is never hidden this way.
                controlRunnable.setShow(wholeLayout,isPlaying);
                handler.postDelayed(controlRunnable, isPlaying ? SHOW_UI_CONTROL_DELAY_MILLIS : 100);
            }
        }
        // showNetSpeed always returns true here, so the loading overlay is cleared whenever
        // playback starts or resumes.
        if (isPlaying && showNetSpeed()) {
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
