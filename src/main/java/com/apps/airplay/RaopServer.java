/*
 * Bridges a native AirPlay receiver to Android playback. It starts the native server alongside a
 * companion AirPlayServer. The native side then calls the public onRecv methods with video NAL
 * units, ALAC or PCM audio, volume changes and teardown notices. Video packets go to a VideoPlayer
 * bound to a Surface, audio packets go to a lazily created AudioPlayer, and the mirror and
 * audio-only activities are launched through intents. One instance, created by initialize before
 * any getInstance call, holds the shared state: the native handle, both players, and the flags
 * that decide whether teardown stops video, posts events or lets audio restart.
 */
package com.apps.airplay;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.apps.airplay.activity.AirplayAlacPlayActivity;
import com.apps.airplay.activity.AirplayMirrorActivity;
import com.apps.airplay.eventbus.AlacIsPlayEvent;
import com.apps.airplay.eventbus.VideoSizeEvent;
import com.apps.airplay.model.NALPacket;
import com.apps.airplay.model.PCMPacket;
import com.apps.airplay.player.AudioPlayer;
import com.apps.airplay.player.VideoPlayer;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class RaopServer {
    private final static String TAG = "RaopServer";

    /**
     * Board names compared with the trimmed Build.BOARD value to detect the supported TV
     * platforms.
     */
    public final static String TYPE_RT2841 = "rt41";
    public final static String TYPE_RT2841A = "rt2841a";
    public final static String TYPE_RT2851 = "rt51";
    public final static String TYPE_RT2851M_SCBC = "rt2851m";

    static {
        System.loadLibrary("airplay_lib");
        System.loadLibrary("play-lib");
    }

    /**
     * Native handle returned by start. Zero means no native server is running, which startServer,
     * stopServer, getPort and exitMirrorPlay all test.
     */
    private long mServerId = 0;
    private Context mContext;
    private VideoPlayer mVideoPlayer;
    private AudioPlayer mAudioPlayer;
    /**
     * Set when setSurfaceView(Surface) creates a player, so that only the first size change
     * afterwards is posted as a VideoSizeEvent.
     */
    private Boolean isFirst = false;
    /**
     * Registered with the local broadcast manager in the constructor. The stop-mirror action tears
     * playback down through exitMirrorPlay.
     */
    BroadcastReceiver playerinfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), ON_STOP_MIRROR)) {
                exitMirrorPlay();
            }
        }
    };
    private static String ON_STOP_MIRROR = "stop_on_mirror_ios";
    private boolean isClosed;
    /**
     * False until the first video packet of a stream arrives. Teardown resets it, so the first
     * packet of the next stream is repeated again.
     */
    private boolean isFormat;
    private NALPacket nalPacket2 = null;
    private boolean isRecvTeardown;
    private String ID = "scbc_fast_channel_1";
    private String platKind = "";

    /**
     * Throws until initialize has been called once. After that it always returns the same
     * instance.
     */
    public static RaopServer getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("The class hasn't been initialized");
        return sInstance;
    }

    /**
     * Creates the instance only on the first call; later calls keep the original context and
     * receiver registration.
     */
    public static void initialize(Context context) {
        if (sInstance == null) sInstance = new RaopServer(context);
    }

    public RaopServer(Context context) {
        mContext = context;
        isFormat = false;
        nalPacket2 = new NALPacket();
        IntentFilter playerinfoIntentFilter = new IntentFilter();
        playerinfoIntentFilter.addAction(ON_STOP_MIRROR);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(playerinfoReceiver, playerinfoIntentFilter);
    }

    private static RaopServer sInstance;

    /**
     * Starts the native server and returns its handle, which the other native calls take as
     * serverId.
     */
    private native long start(String name, byte[] mac, int port);

    private native void stop(long serverId);

    private native int getPort(long serverId);

    private native int exitPlay();

    AirPlayServer mAirPlayServer;

    /**
     * Starts the Java AirPlayServer first because the native server is started with that server's
     * port. The native server is started only while mServerId is 0, so a repeated call keeps the
     * running handle.
     */
    public void startServer(String name) {
        byte[] macAddress = NetUtils.getLocalMacAddress();
        if (mAirPlayServer == null) {
            mAirPlayServer = new AirPlayServer();
        }
        mAirPlayServer.startServer();

        int port = mAirPlayServer.getPort();

        if (mServerId == 0) {
            mServerId = start(name, macAddress, port);
        }
    }

    public void exitMirrorPlay() {
        Log.e(TAG, "exitMirrorPlay  mServerId = " + mServerId);
        // Marking the server closed first stops onRecvAudioData from creating a new audio player
        // after teardown has released the old one.
        if (mServerId != 0) {
            setClosed(true);
            onRecvTeardownData();
            exitPlay();
        }
    }

    /**
     * 手机版本启动服务
     * If you use phone-version server,should throw in name,mac,port.
     *
     * @param name
     * @param mac
     * @param port
     */
    public void startServer(String name, byte[] mac, int port) {
        if (mServerId == 0) {
            mServerId = start(name, mac, port);
        }
    }

    public void stopServer() {
        if (mServerId != 0) {
            stop(mServerId);
        }
        Log.e("Zippo", "stopServer mServerId = " + mServerId);
        if (mAirPlayServer != null) {
            mAirPlayServer.stopServer();
            mAirPlayServer = null;
        }
        // Reset even when no native server ran, so the next startServer call starts a fresh one.
        mServerId = 0;
    }

    /**
     * Returns 0 when no native server is running.
     */
    public int getPort() {
        if (mServerId != 0) {
            return getPort(mServerId);
        }
        return 0;
    }

    /**
     * setSurfaceView and set status is first
     *
     * @param surface
     */
    public void setSurfaceView(Surface surface) {
        if (mVideoPlayer == null) {
            mVideoPlayer = new VideoPlayer(surface);
            isFirst = true;
            mVideoPlayer.start();
        }
    }

    /**
     * setSurfaceView from a holder, without starting the player
     *
     * @param surface
     */
    public void setSurfaceView(SurfaceHolder surface) {
        // Unlike the Surface overload, this neither starts the player nor sets isFirst.
        if (mVideoPlayer == null) {
            mVideoPlayer = new VideoPlayer(surface.getSurface());
        }
    }

    /**
     * mirror video play
     */
    public void onRecvVideoData(byte[] data, int nalType, long dts, long pts) {
        if (!is_SCBC_ANDROID_TV()) return;
        if (mVideoPlayer == null) return;
        // Packets are dropped while no player exists or the app is not in the foreground.
        if (!isAppForeground(mContext)) return;
        NALPacket nalPacket = new NALPacket();
        nalPacket.nalData = data;
        nalPacket.nalType = nalType;
        nalPacket.pts = pts;
        if (mVideoPlayer != null) {
            // The first packet of a stream is queued 14 extra times by the loop (i from 1 to 14)
            // plus once below, 15 copies in all. Later packets are queued once.
            if (!isFormat) {
                isFormat = true;
                for (int i = 1; i < 15; i++) {
                    mVideoPlayer.addPacker(nalPacket);
                }
            }
            mVideoPlayer.addPacker(nalPacket);
        }
    }

    public void onRecvAlacAudioData(byte[] alacData, long pts) {
        PCMPacket pcmPacket = new PCMPacket();
        pcmPacket.alacData = alacData;
        pcmPacket.pts = pts;
        // When no player exists yet, one is created only while the ALAC activity is shown, and
        // this packet itself is dropped; the following packets reach the new player.
        if (mAudioPlayer != null) {
            mAudioPlayer.addPacker(pcmPacket);
        } else {
            Log.d(TAG, "onRecvAlacAudioData ");
            if (isShowAlacPlayActivity) {
                setAudioServer(mContext);
            }
        }
    }

    public void onRecvAudioData(short[] data, long pts) {
        PCMPacket pcmPacket = new PCMPacket();
        pcmPacket.data = data;
        pcmPacket.pts = pts;
        if (mAudioPlayer != null) {
            mAudioPlayer.addPacker(pcmPacket);
        } else {
            // Unlike ALAC data, PCM data recreates the player unless exitMirrorPlay has marked the
            // server closed.
            if (isClosed == false) {
                Log.d(TAG, "onRecvAudioData ");
                setAudioServer(mContext);
            }
        }
    }

    /**
     * music Cover
     */
    public void onRecvAudioCoverart(byte[] data, int flags) {
    }

    /**
     * music SetVolume
     */
    @SuppressWarnings("deprecation")
    public void onRecvAudioSetVolume(double volume) {
        AudioManager am = ((AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE));
        // Values at or below -144 mute the music stream; anything above unmutes it first.
        if (volume <= -144.0) {

            try {
                am.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {        	/* volume from [-30:0] to [0:max_vol] */

            /* set system mute off */
            try {
                am.setStreamMute(AudioManager.STREAM_MUSIC, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int max_vol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Maps [-30, 0] linearly onto [0, max_vol] with truncation: with max_vol 15, volume
            // -15 gives 15 * 15 / 30 = 7.5, set as 7. Volumes between -144 and -30 give a negative
            // vol and are only logged, leaving the stream unmuted.
            int vol = (int) (max_vol * (volume - (-30)) / 30);
            if (vol >= 0 && vol <= max_vol) {
                /* set volume to [0:max_vol] */
                try {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.w(TAG, String.format("invalid volume: %f", volume));
            }
        }
    }

    /**
     * playback progress
     */
    public void onRecvProgressData(long mDuration, long mPosition, long mStartPos) {

    }

    public void onRecvVideoSizeChangeData(int width, int height) {
        // Posts only once after setSurfaceView(Surface). Later size changes are ignored until that
        // overload creates another player.
        if (isFirst) {
            EventBus.getDefault().post(new VideoSizeEvent(width, height));
            isFirst = false;
        }
    }

    /**
     * state stop()
     */

    public void onRecvTeardownData() {
        stopAlacPlay();
        // With the ALAC activity hidden, the video player is stopped and released, and
        // AlacIsPlayEvent(false) is posted only if a player existed. The loop runs at most once
        // because it nulls the player. With the activity shown, the event is always posted so that
        // activity can finish itself.
        if(!isShowAlacPlayActivity) {
            while (true) {
                if (mVideoPlayer == null) break;
                mVideoPlayer.stopPlay();
                mVideoPlayer = null;
                EventBus.getDefault().post(new AlacIsPlayEvent(false));

                Log.e("Zippo", "AlacIsPlayEvent   222");
            }
        }else {
            EventBus.getDefault().post(new AlacIsPlayEvent(false));

            Log.e("Zippo", "AlacIsPlayEvent   111");
        }
        isFormat = false;
    }

    /**
     * User stops play onRecvTeardownDataByUser()
     */
    public void onRecvTeardownDataByUser() {
        // Same release as onRecvTeardownData but posts no AlacIsPlayEvent, so a shown ALAC
        // activity stays open.
        stopAlacPlay();
        while (true) {
            // The player is stopped and released, queued packets or not.
            if (mVideoPlayer == null) break;

            mVideoPlayer.stopPlay();
            mVideoPlayer = null;
        }
        isFormat = false;
    }

    public void stopAlacPlay() {
        if(mAudioPlayer!=null){
            mAudioPlayer.stopPlay();
            mAudioPlayer = null;
        }
    }

    /**
     * is iOS Image On Mirror.
     */

    @SuppressWarnings("unused")
    public void onRecvMirrorStartPlay(byte[] data, int datalen) {

        Log.e("Zippo", "onRecvMirrorStartPlay");
        Log.e(TAG, "buffer_ip: " + Arrays.toString(data));

        // On the listed TV boards the mirror activity is started at once. Elsewhere, from Android
        // 10 on, it is started only while the app is in the foreground.
        if (is_SCBC_ANDROID_TV_REALLY() == true) {

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("remote_ip_byte_array", data);
            intent.setClass(mContext, AirplayMirrorActivity.class);
            mContext.startActivity(intent);
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !isAppForeground(mContext)) {
                // Shown from the main thread: this is the native server's thread, which must return.
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(mContext, "Please ensure that the FastCast app is running in the foreground!", Toast.LENGTH_SHORT).show());
                return;
            }


            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("remote_ip_byte_array", data);
            intent.setClass(mContext, AirplayMirrorActivity.class);
            mContext.startActivity(intent);
        }

        // Reached after either launch, so audio playback is ready when the mirror activity starts;
        // the early return above skips it.
        setAudioServer(mContext);
    }

    /**
     * True only when a running process with this app's package name has foreground importance. A
     * null process list counts as background.
     */
    private static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            Log.d(TAG, "runningAppProcessInfoList is null!");
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            if (processInfo.processName.equals(context.getPackageName()) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public void onRecvAudioAlacPlay() {
        // The audio-only activity is launched only when it is not already shown, while the audio
        // player is ensured either way.
        if(!isShowAlacPlayActivity) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(mContext, AirplayAlacPlayActivity.class);
            mContext.startActivity(intent);
        }
        Log.e("Zippo", "onRecvAudioAlacPlay");
        setAudioServer(mContext);
    }

    /**
     * Replaces the stored context with the given one, then creates and starts an audio player only
     * if none exists.
     */
    public void setAudioServer(Context mContext) {
        this.mContext = mContext;
        if (mAudioPlayer == null) {
            Log.d("Zippo", "Create   mAudioPlayer");
            mAudioPlayer = new AudioPlayer();
            mAudioPlayer.start();
        }
    }
    private Boolean is_SCBC_ANDROID_TV() {
        platKind = Build.BOARD.trim();  //这里匹配的是哪个平台名,而不是型号名
        // every board is treated as supported
        if (TYPE_RT2841.equals(platKind) || TYPE_RT2851.equals(platKind) || TYPE_RT2851M_SCBC.equals(platKind) || TYPE_RT2841A.equals(platKind))
            return true;

        return true;
    }

    /**
     * Unlike is_SCBC_ANDROID_TV, returns false for boards outside the four constants.
     */
    private Boolean is_SCBC_ANDROID_TV_REALLY() {
        platKind = Build.BOARD.trim();  //这里匹配的是哪个平台名,而不是型号名
        if (platKind.equals(TYPE_RT2841) || platKind.equals(TYPE_RT2841A) || platKind.equals(TYPE_RT2851) || platKind.equals(TYPE_RT2851M_SCBC))
            return true;
        return false;
    }

    public void setClosed(boolean closed) {
        isClosed = closed;
    }

    /**
     * Set by AirplayAlacPlayActivity while it is shown. It decides whether ALAC data may create an
     * audio player and how teardown treats the video player.
     */
    private boolean isShowAlacPlayActivity;

    public void setShowAlacPlayActivity(boolean showAlacPlayActivity) {
        isShowAlacPlayActivity = showAlacPlayActivity;
    }

}
