/*
 * Lifecycle hooks an activity forwards to its player logic; onCreate also receives the player the
 * activity may already hold.
 */
package com.apps.player.base;

import android.content.Intent;
import android.os.Bundle;

import com.apps.player.IMediaPlayer;

public interface ActivityDelegate<M extends IMediaPlayer> {

    void onCreate(Bundle savedInstanceState, M iMediaPlayer);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);
}
