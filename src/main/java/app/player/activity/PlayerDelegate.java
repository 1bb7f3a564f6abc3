/*
 * Lifecycle callbacks an activity forwards to its player delegate; initPlayer receives the saved
 * state and any already-built player.
 */
package app.player.activity;

import android.content.Intent;
import android.os.Bundle;

import app.player.Player2;

public interface PlayerDelegate<M extends Player2> {

    void initPlayer(Bundle savedInstanceState, M player);

    void onNewIntent(Intent intent);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

}
