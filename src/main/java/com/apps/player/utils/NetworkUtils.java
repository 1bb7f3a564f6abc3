/*
 * Estimates the download rate from the change in received kilobytes (bytes / 1024) since the
 * previous call; the two static fields keep that baseline across calls.
 */
package com.apps.player.utils;

import android.content.Context;
import android.net.TrafficStats;

public class NetworkUtils {
    private static long lastTotalRxBytes = 0;
    private static long lastTimeStamp = 0;

    public static long getNetSpeed(final Context context) {
        if (context == null) {
            return 0;
        }
        long total = 0;
        long total_all;
        int uid = context.getApplicationInfo().uid;
        long uidRxBytes = TrafficStats.getUidRxBytes(uid);
        if (uidRxBytes == TrafficStats.UNSUPPORTED) {
            total = 0;
        } else {
            long totalRxBytes = TrafficStats.getTotalRxBytes();
            total = totalRxBytes / 1024;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long elapsedMillis = currentTimeMillis - lastTimeStamp;
        if (elapsedMillis == 0) {
            return elapsedMillis;
        }

        // The result is in kilobytes per second: 2048 more after 500 ms gives 2048*1000/500 =
        // 4096. On the first call both baselines are zero.
        total_all = (total - lastTotalRxBytes) * 1000 / elapsedMillis;

        lastTimeStamp = currentTimeMillis;
        lastTotalRxBytes = total;
        return total_all;
    }
}
