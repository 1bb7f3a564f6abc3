/*
 * Finds the device's own hardware address by walking its network interfaces.
 */
package com.apps.airplay;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetUtils {

    /**
     * The hardware address of the first network interface that is up, not loopback and has one;
     * null when there is none.
     */
    public static byte[] getLocalMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // A SocketException from listing or probing an interface ends the whole search
                // with null; only 6-byte addresses count.
                if (ni.isUp() && !ni.isLoopback() && mac != null && mac.length == 6) {
                    return mac;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
