/*
 * Process-wide static state with public mutable fields, so any class may read or change them. init
 * reads the Android ID and needs AbstractBaseApplication.appContext set first. getServerInfo
 * rebuilds the device config from the global TV info and the local address on every call, updating
 * deviceName as it goes. updateScreenMetrics stores the screen size.
 */
package state;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.fennolor.fastscreen.tv.entity.TVInfo;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;
import com.structure.androidlib.frame.activity.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.List;

import model.DeviceConfig;
import netutil.NetworkUtils2;

/**
 * State the new generation's screens and servers share: the device's identity and the screen.
 */
public final class AppState {
    /** The phone link's JSON port (SocketServerThread). */
    private static final int PHONE_LINK_PORT = 23354;

    /**
     * Null until init runs.
     */
    public static String deviceId;
    /**
     * Written by getServerInfo, so it holds the last name read there, or null before the first
     * call.
     */
    public static String deviceName;
    /** Pictures (URLs) the music player may show behind the music. */
    public static List<String> pictureUrls = new ArrayList<>();
    /**
     * 0 until updateScreenMetrics runs.
     */
    public static int screenWidth;
    public static int screenHeight;

    private AppState() {
    }

    public static void init() {
        Context context = AbstractBaseApplication.appContext;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The TV's name and phone-link address, read anew; deviceName follows it. */
    public static DeviceConfig getServerInfo() {
        TVInfo tvInfo = AppGlobalData.getTvInfo();
        // Without TV info, the build model is used.
        deviceName = tvInfo != null ? tvInfo.getFriendlyName() : Build.MODEL;
        // When offline the address is the empty string; the port keeps its colon, giving ":23354".
        return new DeviceConfig(deviceName, NetworkUtils2.getLocalIp(AbstractBaseApplication.appContext),
                ":" + PHONE_LINK_PORT);
    }

    public static DeviceConfig getDeviceConfig() {
        return getServerInfo();
    }

    public static void updateScreenMetrics(DisplayMetrics dm) {
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
