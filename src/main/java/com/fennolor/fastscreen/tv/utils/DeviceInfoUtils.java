/*
 * Collects the values that name this TV in reports. It reads the Android ID from secure settings,
 * the build's device code, the renderer name held in AppState's server info, and the MAC address
 * of the network interface that owns the local IP. Each getter works on its own, and none caches
 * its result. Only getMacAddress can fail, and it turns every failure into "".
 */
package com.fennolor.fastscreen.tv.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;

import netutil.NetworkUtils2;
import state.AppState;

/** The TV's identity in the cast reports. */
public class DeviceInfoUtils {
    /** The Android ID of this device. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The device's code name (Build.DEVICE). */
    public static String getDeviceCode(Context context) {
        // The context is unused, because the code name comes from the build constants.
        return Build.DEVICE;
    }

    /** The TV's name, as the renderers announce it. */
    public static String getDeviceName(Context context) {
        // Reads the name through AppState's server info, so that info must be set before this is
        // called.
        return AppState.getServerInfo().getName();
    }

    /** The hardware address of the interface with the local address, or "" when there is none. */
    public static String getMacAddress(Context context) {
        try {
            // Resolving the local IP and finding its interface can throw, and the catch below
            // turns that into "".
            NetworkInterface nif = NetworkInterface.getByInetAddress(
                    InetAddress.getByName(NetworkUtils2.getLocalIp(context)));
            byte[] mac = nif != null ? nif.getHardwareAddress() : null;
            if (mac == null) {
                return "";
            }
            StringBuilder text = new StringBuilder();
            for (byte b : mac) {
                // A byte passed to %02x prints unsigned, so (byte) -1 gives "ff". Six bytes give
                // text such as "00:1a:2b:3c:4d:5e", with a colon before every byte but the first.
                text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
