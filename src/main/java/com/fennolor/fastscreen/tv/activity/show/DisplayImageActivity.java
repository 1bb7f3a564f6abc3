/*
 * Displays a cast picture full screen. onCreate records the live screen in the static instance,
 * loads the URI from the "playURI" extra with Glide and registers for player broadcasts. A later
 * cast that reaches the running screen replaces the picture through onNewIntent. Only Stop is
 * acted on; the other player actions have empty bodies.
 */
package com.fennolor.fastscreen.tv.activity.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fennolor.fastscreen.tv.R;
import com.jalvivo.lipin.dlna.dmp.broadcast.ActionPlayerBroadcastReceiver;

/**
 * The LiDMR renderer's image screen: shows the picture at the "playURI" extra, a new cast's
 * picture through onNewIntent, and closes on exit() or the control point's Stop.
 */
public class DisplayImageActivity extends Activity {
    /**
     * Holds the screen currently open, or null; getInstance hands it to other code, which can call
     * exit() on it.
     */
    private static DisplayImageActivity instance;

    private ImageView imageView;

    private final ActionPlayerBroadcastReceiver receiver = new ActionPlayerBroadcastReceiver() {
        @Override
        protected void stopAction() {
            exit();
        }

        @Override
        protected void playAction() {
        }

        @Override
        protected void pauseAction() {
        }

        @Override
        protected void seekAction() {
        }

        @Override
        protected void setVolumeActon() {
        }
    };

    public static DisplayImageActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_display_image);
        imageView = (ImageView) findViewById(R.id.iv_display_image);
        show(getIntent());
        IntentFilter filter = new IntentFilter(ActionPlayerBroadcastReceiver.ACTION);
        // From Android 13, a receiver registered at runtime must state whether other apps may send
        // to it. The not-exported flag limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls see the newest cast rather than the one that
        // first opened the screen.
        setIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        Glide.with(this).load(intent.getStringExtra("playURI")).into(imageView);
    }

    public void exit() {
        instance = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        // A newer screen may already have replaced instance, so the field is cleared only while it
        // still points here.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
