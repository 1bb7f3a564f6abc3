/*
 * Plays the mirror stream full screen with ExoPlayer and listens for two local broadcasts: one
 * closes the screen, the other restarts a stream that has stopped. The player is built before the
 * receiver is registered and released after it is unregistered, so every broadcast finds a live
 * player.
 */
package com.apps.ijkplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennolor.fastscreen.tv.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import common.log.AppLogger;

/**
 * Shows a sender's mirrored screen: plays the stream of the "playUrl" extra (the sender's RTSP
 * server). The home screen's UDP responder tells it, by local broadcast, that mirroring stopped
 * ("stop_on_mirror": it closes) or is still on ("is_on_mirror": a lost stream is played again).
 */
public class CastingActivity extends Activity {
    private static final String TAG = "CastingActivity";
    private static final String STOP_ON_MIRROR = "stop_on_mirror";
    private static final String IS_ON_MIRROR = "is_on_mirror";

    private SimpleExoPlayer player;

    private final BroadcastReceiver mirrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Local broadcasts arrive on the main thread, which is where the player is used.
            if (STOP_ON_MIRROR.equals(intent.getAction())) {
                finish();
            } else if (IS_ON_MIRROR.equals(intent.getAction())) {
                int state = player.getPlaybackState();
                // IDLE follows a playback error and ENDED follows a finished stream; prepare()
                // starts either one again, while a buffering or playing stream is left alone.
                if (state == Player.STATE_IDLE || state == Player.STATE_ENDED) {
                    player.prepare();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is full screen and kept on for as long as the mirror is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_casting);
        String playUrl = getIntent().getStringExtra("playUrl");
        AppLogger.debug(TAG, "mirroring " + playUrl);
        player = new SimpleExoPlayer.Builder(this).build();
        player.setVideoSurfaceView((SurfaceView) findViewById(R.id.surface_casting));
        player.setMediaItem(MediaItem.fromUri(playUrl));
        // Playback starts by itself once prepare() has loaded enough of the stream.
        player.setPlayWhenReady(true);
        player.prepare();

        IntentFilter filter = new IntentFilter(STOP_ON_MIRROR);
        filter.addAction(IS_ON_MIRROR);
        LocalBroadcastManager.getInstance(this).registerReceiver(mirrorReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps a late broadcast away from the released player.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mirrorReceiver);
        player.release();
        super.onDestroy();
    }
}
