package com.apps.player.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.apps.player.IMediaPlayer;
import com.apps.player.base.support.CallBack;
import com.apps.player.base.support.ProxyCallBack;

/**
 * Maps activity lifecycle events onto the player: pause on pause, stop on stop, prepare again
 * on the start after a stop, release on destroy.
 */
public class ActivityDelegateImp<M extends IMediaPlayer> implements ActivityDelegate<M> {

    private ProxyCallBack<M> proxyCallback;

    private IMediaPlayer player;

    private boolean stopped;

    public ActivityDelegateImp(CallBack<M> callBack) {
        proxyCallback = new ProxyCallBack<>(callBack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, M iMediaPlayer) {
        // When no player was passed in, the callback must supply one, or ProxyCallBack throws
        // NullPointerException.
        if (iMediaPlayer == null) {
            proxyCallback.createPlayer();
        }
        // Read back from the callback so both paths end with the same instance.
        player = proxyCallback.getPlayer();
    }

    @Override
    public void onStart() {
        // A stopped player plays again only after a new prepare; onPrepared then starts it.
        if (player != null && stopped) {
            stopped = false;
            player.prepare();
        }
    }

    @Override
    public void onResume() {
        Log.d("wjj", "onResume: ");
        if (player != null) {
            player.showNetSpeed();
        }
    }

    @Override
    public void onPause() {
        // Only pauses when actually playing, so a stopped or unprepared player is left alone.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onStop() {
        if (player != null) {
            player.stop();
            stopped = true;
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
