/*
 * Runs both download screens, the one in appdownload and the one in appdownload2, under
 * Robolectric with DownloadManagerStandIn answering for the system download service. One test
 * checks that each screen's list shows the tasks the service holds. The other checks that each
 * screen's polling threads end once the screen is destroyed. The task table is static, so each
 * test clears it first.
 */
package com.fennolor.fastscreen.tv.appdownload;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.socket.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadManagerStandIn.class)
public class APKDownloadActivityTest {

    @Test
    public void bothScreensListTheDownloadManagerTasks() {
        DownloadManagerStandIn.reset();
        AppInfo queued = new AppInfo("com.example.queued");
        queued.url = "http://127.0.0.1:9/queued.apk";
        // Queues one task through the helper. Its URL points at port 9, so the download fails, but
        // the row stays in the table and still counts.
        DownloadManagerHelper.createDownloadApkTask(RuntimeEnvironment.getApplication(), queued, "ApkDownLoad");
        assertEquals(1, DownloadHelper.queryDownloads(DownloadHelper.createQuery()).getCount());

        // each screen lists the tasks there are, then queues its own
        assertEquals(1, taskCount(Robolectric.buildActivity(APKDownloadActivity.class).setup().get()));
        // The first screen sees only the queued task. The second also sees the task the first
        // screen queued, which gives 2.
        assertEquals(2, taskCount(Robolectric.buildActivity(
                com.fennolor.fastscreen.tv.appdownload2.APKDownloadActivity.class).setup().get()));
    }

    @Test
    public void theScreensStopPollingWhenDestroyed() throws Exception {
        DownloadManagerStandIn.reset();
        // Threads alive now form the baseline, so only threads started by the screens are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(APKDownloadActivity.class).setup().destroy();
        Robolectric.buildActivity(com.fennolor.fastscreen.tv.appdownload2.APKDownloadActivity.class).setup()
                .newIntent(new Intent()).destroy();
        // Executor threads end a moment after shutdown, so the check polls for up to 5 s in 20 ms
        // steps before the final assert.
        long end = System.currentTimeMillis() + 5000;
        while (pollers(before) > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, pollers(before));
    }

    /** Threads started since {@code before} that run a scheduled executor. */
    private static long pollers(Set<Thread> before) {
        // A thread counts when it is new since the baseline and any frame of its stack belongs to
        // ScheduledThreadPoolExecutor. Its nested classes also match, because their names start
        // with the outer class name.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> !before.contains(e.getKey())
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(ScheduledThreadPoolExecutor.class.getName())))
                .count();
    }

    private static int taskCount(Activity screen) {
        // Counts the rows held by the adapter of R.id.listview, not the row views drawn on screen.
        return ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount();
    }
}
