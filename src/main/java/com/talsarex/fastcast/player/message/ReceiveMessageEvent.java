/*
 * Handles DLNA renderer callbacks by turning them into local Android actions. Play, pause, stop
 * and seek go out as broadcasts with CONTROL_ACTION plus a command extra. Volume and mute read and
 * write the music stream through AudioManager, and writes are posted to the main thread.
 * receivePlayURIMessage first filters commands carried inside the URI and posts them as EventBus
 * events. It then closes a front activity that cannot show the media type and starts
 * PlayerActivity or ImageDisplayActivity with the URI and metadata as extras.
 */
package com.talsarex.fastcast.player.message;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.player.exo.TrackType;
import app.log.AppLogger;

import bean.ImageQualityEvent;

import com.fennolor.fastscreen.tv.activity.App;
import com.talsarex.fastcast.dlna.action.MediaType;
import com.talsarex.fastcast.dlna.action.OnReceiverMessageCallback;
import com.talsarex.fastcast.dlna.dmr.MediaState;
import com.talsarex.fastcast.dlna.dmr.imp.DLNAInterfaceImp;
import com.talsarex.fastcast.player.activity.ImageDisplayActivity;
import com.talsarex.fastcast.player.activity.PlayerActivity;
import com.talsarex.fastcast.player.activity.constant.ParameterConstants;
import com.talsarex.fastcast.player.activity.event.ExitEvent;
import com.talsarex.fastcast.player.activity.event.PlaySpeedEvent;

import java.net.URI;
import java.util.List;

import org.fourthline.cling.model.types.UnsignedIntegerTwoBytes;
import org.greenrobot.eventbus.EventBus;

public class ReceiveMessageEvent implements OnReceiverMessageCallback {
    private static final String TAG = "ReceiveMessageEvent";

    protected double receiveVolume = Double.MAX_VALUE;
    /**
     * Main-thread handler that runs volume writes and the setVolume throttle reset.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());//获取Looper.getMainLooper()
    /**
     * Volume saved by setMute before muting and written back on unmute.
     */
    protected double storedVolume;
    /**
     * True while setVolume drops calls; a task posted by setVolume clears it 300 ms later.
     */
    boolean intercept = false;
    private Context context;

    public ReceiveMessageEvent(Context context) {
        this.context = context;
    }

    /**
     * 获取栈顶的Activtiy名字
     *
     * @param context Context
     * @return runningActivity
     */
    private String getTopActivityName(Context context) {
        // getRunningTasks(1) returns at most the top task; with no task open there is no name.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos.isEmpty()) {
            return null;
        }
        ComponentName cn = runningTaskInfos.get(0).topActivity;
        return cn.getClassName();
    }

    /**
     * 判断是否在最前台
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        // With no task open the app is not in front.
        if (runningTaskInfos.isEmpty()) {
            return false;
        }
        ComponentName cn = runningTaskInfos.get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        Log.d("wjj", "packageName: " + currentPackageName);
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    public double getCurrentVolume() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public double getMaxVolume() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean getMute() {
        // Mute is not a separate flag: the music stream counts as muted exactly when its volume is
        // 0.
        return getSystemVolume() == 0 ? true : false;
    }

    public double getSystemVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public UnsignedIntegerTwoBytes getVolume() {
        double volume = getSystemVolume();
        // Reports the music stream index in whole steps of the device scale, not a percentage.
        return new UnsignedIntegerTwoBytes((long) volume);
    }

    @Override
    public void pause() {
        sendBroadcastAction(null, ParameterConstants.PAUSE);
    }

    @Override
    public void play(String currentURI) {
        sendBroadcastAction(null, ParameterConstants.PLAY);
    }

    @Override
    public void receivePlayURIMessage(MediaType mediaType, String currentURI, String currentURIMetaData) {
        // On Android 10 and later, a play request is dropped whenever the App counts zero started
        // activities.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (context != null){
                if (context.getApplicationContext() instanceof App){
                    boolean isForeground = ((App) context.getApplicationContext()).getStartedActivityCount() == 0;
                    if (isForeground){
                        Log.d(TAG, "ReceiveMessage: Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q");
                        return;
                    }
                }
            }
        }
        AppLogger.debug(TAG, " CurrentURI = " + currentURI);
        // An empty or null URI has nothing to play and is ignored.
        if (TextUtils.isEmpty(currentURI)){
            return ;
        }
        // Control commands arrive inside the URI itself. A matching marker posts an event and
        // returns without opening a player, and the checks run in this order, so a URI with
        // several markers acts on the first.
        if (currentURI.contains("high_image")) {
            AppLogger.info(TAG, "---高清投图---");
            EventBus.getDefault().post(new ImageQualityEvent(3));
            return;
        } else if (currentURI.contains("lite_image")) {
            AppLogger.info(TAG, "---流畅投图---");
            EventBus.getDefault().post(new ImageQualityEvent(2));
            return;
        } else if (currentURI.contains("exit_image")) {
            AppLogger.info(TAG, "---退出投图---");
            EventBus.getDefault().post(new ExitEvent());
            return;
        }  else if (currentURI.contains("exit_all")) {
            EventBus.getDefault().post(new ExitEvent(1));
            return;
        } else if (currentURI.contains("FastCast_Speed")) {
            String[] parts = currentURI.split(":");
            // The speed is the part after the only colon, e.g. "FastCast_Speed:1.5" posts 1.5. Any
            // other number of colons, or text that does not parse as a float, posts nothing.
            if (parts.length == 2) {
                try {
                    float playSpeed = Float.parseFloat(parts[1]);
                    EventBus.getDefault().post(new PlaySpeedEvent(playSpeed));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        String runningActivity = getTopActivityName(context);
        // Asks the front activity to exit when it shows the wrong kind of media, e.g. an image
        // request while PlayerActivity is on top.
        if(((mediaType == MediaType.AUDIO)||(mediaType == MediaType.VIDEO) ) && ImageDisplayActivity.class.getName().equalsIgnoreCase(runningActivity)
                ||mediaType == MediaType.IMAGE && PlayerActivity.class.getName().equalsIgnoreCase(runningActivity))
        {//当前页面和资源类型不匹配时 退出当前页面
            EventBus.getDefault().post(new ExitEvent(1));
        }

        // If the URI fails to parse, uri stays null and the raw string is passed on. The 500 ms
        // pause shares the try block, so a parse failure also skips it.
        URI uri= null;
        try {
            uri = new URI(currentURI);
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes STOP to the DLNA singleton's syncMediaPlayState before the new activity is
        // launched.
        DLNAInterfaceImp.getInstance(context).syncMediaPlayState(MediaState.STOP);
        Intent intent = new Intent();
            // A media type other than these three leaves the intent without a target class.
            switch (mediaType) {
                case VIDEO:
                case AUDIO:
                    intent.setClass(context, PlayerActivity.class);
                    TrackType type = mediaType == MediaType.VIDEO ? TrackType.VIDEO : TrackType.AUDIO;
                    intent.putExtra("mediaType", type.getValue());
                    break;
                case IMAGE:
                    intent.setClass(context, ImageDisplayActivity.class);
                    break;
            }
        boolean isSelf = currentURI.contains("audio-item-") || currentURI.contains("video-item-") || currentURI.contains("image-item-");
        // The same metadata string goes in under both NAME and CURRENT_URI_METADATA.
        intent.putExtra(ParameterConstants.NAME, currentURIMetaData);
        intent.putExtra(ParameterConstants.PLAY_URI, uri != null ? uri.toString() : currentURI);
        intent.putExtra(ParameterConstants.CURRENT_URI_METADATA, currentURIMetaData);
        intent.putExtra(ParameterConstants.IS_SELF, isSelf);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void seek(int second) {
        Intent intent = new Intent();
        intent.setAction(ParameterConstants.CONTROL_ACTION);
        intent.putExtra(ParameterConstants.EXECUTE_ACTION_MSG, ParameterConstants.SEEK);
        // The players seek in milliseconds.
        intent.putExtra(ParameterConstants.SEEK_POSITION, second * 1000);
        context.sendBroadcast(intent);
    }

    /**
     * Fills the given intent, or a new one when null, with CONTROL_ACTION and the command under
     * EXECUTE_ACTION_MSG. pause, play and stop all pass null.
     */
    public void sendBroadcastAction(Intent intent, String action) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setAction(ParameterConstants.CONTROL_ACTION);
        intent.putExtra(ParameterConstants.EXECUTE_ACTION_MSG, action);
        context.sendBroadcast(intent);
    }

    @Override
    public void setMute(boolean mute) {
        // Mute keeps the music volume to give it back on unmute.
        if (mute && !getMute()) {
            // Muting while already muted keeps the earlier stored value, so unmute still restores
            // the volume from before the first mute.
            storedVolume = getSystemVolume();
        }
        setSystemVolume(mute ? 0 : storedVolume);
    }

    /**
     * Rounds to the nearest step, e.g. 7.6 becomes 8, and applies it on the main thread with the
     * system volume UI shown. Exceptions from AudioManager are printed and dropped.
     */
    public void setSystemVolume(double value) {
        mainHandler.post(() -> {
            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                long volume = Math.round(value);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, AudioManager.FLAG_SHOW_UI);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public synchronized void setVolume(UnsignedIntegerTwoBytes unsignedIntegerTwoBytes) {
        // Throttles volume changes. The first call in a window applies its value, sets intercept
        // and schedules a reset 300 ms later. E.g. calls at 0, 100 and 350 ms: the first applies,
        // the second is dropped, the third applies.
        if (!intercept) {
            mainHandler.postDelayed(() -> {
                intercept = false;

            }, 300);
        }
        if (!intercept) {
            intercept = true;
            Log.d("wjj2", "setVolume: " + unsignedIntegerTwoBytes.getValue());
            setSystemVolume(unsignedIntegerTwoBytes.getValue());
        } else {
            Log.e("wjj2", "intercept setVolume: ");
        }
    }

    @Override
    public void stop() {
        sendBroadcastAction(null, ParameterConstants.STOP);
    }
}
