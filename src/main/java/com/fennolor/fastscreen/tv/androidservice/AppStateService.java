/*
 * A started, unbound service that does no work itself. Returning START_STICKY asks Android to
 * recreate it after its process is killed.
 */
package com.fennolor.fastscreen.tv.androidservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process alive while the home screen runs on a store build that asks for it:
 * the system restarts it when it is killed.
 */
public class AppStateService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
