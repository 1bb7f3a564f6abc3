/*
 * Estimates download speed in KB per second from the change in device-wide received bytes since
 * the previous call, kept in static fields shared by all callers.
 */
package app.player.util;

import android.content.Context;
import android.net.TrafficStats;

public class TrafficMonitor {

    private static long lastTotalRxBytes = 0;
    private static long lastTimeStamp = 0;

    public static long getNetSpeed(Context context) {

        if (context == null) {
            return 0;
        }

        long total = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ?
                0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB

        long now = System.currentTimeMillis();
        long diff = 0;

        if ((diff = now - lastTimeStamp) == 0)
            return diff;//防止分母为0
        // E.g. 300 KB more after 2000 ms gives 300*1000/2000 = 150.
        long speed = ((total - lastTotalRxBytes) * 1000 / diff);

        //更新lastTimeStamp与lastTotalRxBytes
        lastTimeStamp = now;
        lastTotalRxBytes = total;

        return speed;
    }
}
