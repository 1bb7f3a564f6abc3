/*
 * Stateless helpers, apart from getNetSpeed. That method keeps its previous byte count and time in
 * two static fields shared by all callers, so each call measures from the last call made anywhere.
 * showNetSpeed and updateLoadingRate take such a sample and write it into a TextView.
 */
package netutil;

import android.content.Context;
import android.net.TrafficStats;
import android.widget.TextView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

/**
 * Network helpers of the players and the home screen: the app's download rate, the local
 * address, and media times as text.
 */
public final class NetworkUtils2 {
    /**
     * -1 means no sample yet, so the first call returns 0.
     */
    private static long lastRxBytes = -1;
    private static long lastRxTime;

    private NetworkUtils2() {
    }

    /** Milliseconds as mm:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(long durationMs) {
        // Negative times count as 0. For example, 3725000 ms is 3725 s, which is 1 hour, 2 minutes
        // and 5 seconds, shown as 1:02:05.
        long totalSeconds = Math.max(0, durationMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** KB per second the app has received since the previous call (0 on the first). */
    public static synchronized long getNetSpeed(Context context) {
        long rxBytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        long now = System.currentTimeMillis();
        long speed = 0;
        // No rate is computed on an unsupported counter, on the first call, or when the clock has
        // not moved; that last case also keeps the divisor above 0.
        if (rxBytes != TrafficStats.UNSUPPORTED && lastRxBytes >= 0 && now > lastRxTime) {
            // For example, 2048000 bytes in 1000 ms gives 2048000 * 1000 / 1000 / 1024 = 2000
            // KB/s.
            speed = (rxBytes - lastRxBytes) * 1000 / (now - lastRxTime) / 1024;
        }
        // Stored even when the counter is unsupported, so lastRxBytes becomes -1 and later calls
        // also return 0.
        lastRxBytes = rxBytes;
        lastRxTime = now;
        return Math.max(0, speed);
    }

    public static void showNetSpeed(TextView textView, Context context) {
        textView.setText(getNetSpeed(context) + " KB/s");
    }

    public static void updateLoadingRate(TextView textView, Context context) {
        showNetSpeed(textView, context);
    }

    /** The first IPv4 address of this device that is not a loopback one, or "" when offline. */
    public static String getLocalIp(Context context) {
        try {
            // getNetworkInterfaces may return null, and Collections.list then throws the
            // NullPointerException caught below.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces: offline
        }
        return "";
    }
}
