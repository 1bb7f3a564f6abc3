package com.fennolor.fastscreen.tv.appdownload;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.socket.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadManagerStandIn.class)
public class APKDownloadActivityTest {

    @Test
    public void bothScreensListTheDownloadManagerTasks() {
        DownloadManagerStandIn.reset();
        AppInfo queued = new AppInfo("com.example.queued");
        queued.url = "http://127.0.0.1:9/queued.apk";
        DownloadManagerHelper.createDownloadApkTask(RuntimeEnvironment.getApplication(), queued, "ApkDownLoad");

        // each screen lists the tasks there are, then queues its own
        assertEquals(1, taskCount(Robolectric.buildActivity(APKDownloadActivity.class).setup().get()));
        assertEquals(2, taskCount(Robolectric.buildActivity(
                com.fennolor.fastscreen.tv.appdownload2.APKDownloadActivity.class).setup().get()));
    }

    private static int taskCount(Activity screen) {
        return ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount();
    }
}
