package com.fennolor.fastscreen.tv.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Pending (issue 4). */
public class SocketService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
