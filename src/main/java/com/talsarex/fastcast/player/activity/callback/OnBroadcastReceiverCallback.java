/*
 * Callback with a single method that signals an exit and carries a boolean flag.
 */
package com.talsarex.fastcast.player.activity.callback;

public interface OnBroadcastReceiverCallback {

    void onExit(boolean byStopCommand);

}
