/*
 * Runs AppState.init and logs the device id it yields under the caller's tag, so it should run
 * before anything reads AppState.
 */
package com.fennolor.fastscreen.tv.utils;

import android.content.Context;

import common.log.AppLogger;
import state.AppState;

/**
 * Sets up the state the new generation's screens and servers share, for the screen that starts
 * them.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init(String tag, Context context) {
        AppState.init();
        AppLogger.debug(tag, "initialized: device id " + AppState.deviceId);
    }
}
