package com.fennolor.fastscreen.tv.appdownload2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Pending (issue 4). */
public class DownLoadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
