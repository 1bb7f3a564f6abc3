/*
 * Routes the renderer's control broadcasts on a player screen. onReceive stores the intent, reads
 * the command extra and calls the matching abstract action, which a subclass implements for its
 * screen. Each command value is ACTION followed by a suffix, so PLAY is
 * "com.jalvivo.lipin.dlna.dmr.action.play".
 */
package com.jalvivo.lipin.dlna.dmp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the renderer's control broadcast {@link #ACTION} on a player screen and hands each
 * command, named by the extra {@link #EXTRA_COMMAND}, to the screen; the screen reads the command's
 * own extras ("position" in milliseconds, "volume" as a fraction of the maximum) from mIntent.
 */
public abstract class ActionPlayerBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.jalvivo.lipin.dlna.dmr.action";
    public static final String EXTRA_COMMAND = "executActionMsg";
    public static final String PLAY = ACTION + ".play";
    public static final String PAUSE = ACTION + ".pause";
    public static final String STOP = ACTION + ".stop";
    public static final String SEEK = ACTION + ".seek";
    public static final String SET_VOLUME = ACTION + ".setvolume";

    protected Intent mIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stores the intent before dispatching, so the action methods can read that command's own
        // extras from it.
        mIntent = intent;
        String command = intent.getStringExtra(EXTRA_COMMAND);
        // Calling equals on the constant makes a missing command safe. A missing or unknown
        // command matches no branch and does nothing.
        if (PLAY.equals(command)) {
            playAction();
        } else if (PAUSE.equals(command)) {
            pauseAction();
        } else if (STOP.equals(command)) {
            stopAction();
        } else if (SEEK.equals(command)) {
            seekAction();
        } else if (SET_VOLUME.equals(command)) {
            setVolumeActon();
        }
    }

    protected abstract void playAction();

    protected abstract void pauseAction();

    protected abstract void stopAction();

    protected abstract void seekAction();

    protected abstract void setVolumeActon();
}
