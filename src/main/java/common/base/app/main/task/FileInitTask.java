/*
 * A Thread that creates the folder AppUpgradeManager.getApkDir gives, along with any missing
 * parents; the result of mkdirs is ignored.
 */
package common.base.app.main.task;

import android.content.Context;

import com.apps.appupgrede.AppUpgradeManager;

/**
 * Prepares, off the main thread, the folders the home screen's jobs write into.
 */
public class FileInitTask extends Thread {
    private final Context context;

    public FileInitTask(Context context) {
        // Only the application context is kept, so the thread holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        AppUpgradeManager.getApkDir(context).mkdirs();
    }
}
