/*
 * Forwards activity lifecycle events to a player obtained through a CachedPlayerHolder wrapping
 * the given holder. initPlayer must run first, since every later callback does nothing while no
 * player is held. After that, resume shows net speed, pause pauses only if playing, stop stops,
 * and destroy releases.
 */
package app.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.player.Player2;
import app.player.holder.CachedPlayerHolder;
import app.player.holder.PlayerHolder;

public class ActivityPlayerDelegate<M extends Player2> implements PlayerDelegate<M> {
    private Player2 player;
    private CachedPlayerHolder<M> playerHolder;

    public ActivityPlayerDelegate(PlayerHolder<M> playerHolder) {
        this.playerHolder = new CachedPlayerHolder<>(playerHolder);
    }

    @Override
    public void initPlayer(Bundle savedInstanceState, M player) {
        if (player == null) {
            playerHolder.createPlayer();
        }
        // The kept player always comes from the holder, even when a non-null player was passed in.
        this.player = playerHolder.getPlayer();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        Log.d("wjj","onResume: ");
        if (player!=null) {
            player.showNetSpeed();
        }
    }

    @Override
    public void onPause() {
        if (player!=null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onStop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
    }
}
