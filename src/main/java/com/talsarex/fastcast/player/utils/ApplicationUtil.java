/*
 * Static helpers that read Android system services through the given Context: whether a package is
 * installed, the default display size, whether the layout is right-to-left, and whether the Wi-Fi
 * hotspot is enabled. None keeps state between calls.
 */
package com.talsarex.fastcast.player.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ApplicationUtil {

    public static boolean checkAppInstalled(Context mContext, String pkgName) {
        Log.d("checkAppInstalled", "checkAppInstalled: " + pkgName);
        // A null or empty name returns false without querying the package manager.
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        final PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        boolean result = false;
        // Linear scan over every installed package, stopping at the first exact, case-sensitive
        // name match.
        for (PackageInfo item : packageInfos) {
            if (pkgName != null && pkgName.equals(item.packageName)) {
                result = true;
                break;
            }
        }
        Log.d("checkAppInstalled", "checkAppInstalled: " + result);
        return result;
    }

    public static Rect getScreenRectSize(Context context) {
        Rect mRect = new Rect();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the returned Rect stays empty.
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getRectSize(mRect);
        }
        return mRect;
    }


    public static boolean isRTL(Context context) {
        // Before API 17 this is always false, and the short-circuit skips getLayoutDirection,
        // which those versions lack.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isWifiApOpen(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getWifiApState and WIFI_AP_STATE_ENABLED are looked up by reflection on the
            // manager's runtime class; getDeclaredMethod and getDeclaredField only see members
            // declared on that exact class.
            Method method = manager.getClass().getDeclaredMethod("getWifiApState");
            int state = (int) method.invoke(manager);
            Field field = manager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
            return state == (int) field.get(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
