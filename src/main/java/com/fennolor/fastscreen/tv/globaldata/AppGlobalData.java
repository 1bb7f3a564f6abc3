/*
 * Process-wide static holder for network, screen and device state, plus two help URLs. Callers
 * fill it through setters or by assigning the public fields directly, and nothing here initialises
 * them. Until something is set, screen fields read 0, strings read null and isWiFiEnabled reads
 * false. There is no synchronisation, so values written on one thread carry no visibility
 * guarantee for readers on another. isNetConnect is the only member that queries the system rather
 * than returning stored state.
 */
package com.fennolor.fastscreen.tv.globaldata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.util.DisplayMetrics;

import com.fennolor.fastscreen.tv.entity.TVInfo;

import java.util.ArrayList;

/**
 * 全局数据类
 *
 */
public class AppGlobalData {
    /**
     * 待处理图片路径
     */
    public static ArrayList<String> picturePaths;

    /**
     * 音频路径
     */
    public static ArrayList<String> bgmPaths;

    /**
     * 显示当前的ssid热点
     */
    public static String ssid;

    /**
     * 当前ssid的热点密码
     */
    public static String psk;

    /**
     * 系统屏幕宽
     */
    public static int screenWidth;

    /**
     * 系统屏幕高
     */
    public static int screenHeight;

    /**
     * 系统dpi
     */
    public static int densityDpi;

    /**
     * 屏幕密度
     */
    public static float density;

    /**
     * 没有连入WiFi时，默认不可用
     */
    private static boolean isWiFiEnabled = false;

    /**
     * 系统网络类型，默认是 ConnectivityManager.TYPE_WIFI
     */
    public static int activeNetworkInfoType = ConnectivityManager.TYPE_WIFI;

    /**
     * 包含WiFi相关信息，如， MAC地址，ssid等
     */
    private static WifiInfo wifiInfo;

    public static WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    public static void setWifiInfo(WifiInfo wifiInfo) {
        AppGlobalData.wifiInfo = wifiInfo;
    }

    /**
     * 包含屏幕相关信息
     */
    private static DisplayMetrics displayMetrics;

    /**
     * 设备相关信息
     */
    private static TVInfo tvInfo;

    /**
     * tv绑定的ID
     */
    public static String tv_device_id;

    /**
     * 手机端的连接端口号
     */
    public static final int TV_PORT_1 = 3555;

    /**
     * Reflects only the last setWiFiEnabled call. It is independent of isNetConnect, which asks
     * the system each time.
     */
    public static boolean isWiFiEnabled() {
        return isWiFiEnabled;
    }

    public static void setWiFiEnabled(boolean WiFiEnabled) {
        isWiFiEnabled = WiFiEnabled;
    }

    public static TVInfo getTvInfo() {
        return tvInfo;
    }

    public static void setTvInfo(TVInfo tvInfo) {
        AppGlobalData.tvInfo = tvInfo;
    }

    /**
     * Copies the four metric values out of metrics as a snapshot. A later change to the
     * DisplayMetrics object does not update screenWidth and the other fields until this is called
     * again. A null metrics throws NullPointerException when widthPixels is read.
     */
    public static void setScreenParameters(DisplayMetrics metrics) {
        displayMetrics = metrics;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        densityDpi = displayMetrics.densityDpi;
        density = displayMetrics.density;
    }

    public static void setSsid(String newSsid) {
        ssid = newSsid;
    }

    public static void setPsk(String newPsk) {
        psk = newPsk;
    }

    /**
     * 判断是否有网络
     */
    public static boolean isNetConnect(Context context) {
        // Stays false for a null context, a missing ConnectivityManager or no active network. For
        // example, a null context returns false without touching the system service.
        boolean isNetConnect = false;
        if (context != null) {
            // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 有活动的网络即视为有网络
            if (cm != null && cm.getActiveNetworkInfo() != null) {
                // Only the presence of active network info is checked, not its connected state.
                isNetConnect = true;
            }
        }
        return isNetConnect;
    }

    /**
     * The trailing '?' means anything a caller appends lands in the query string.
     */
    public static String help_fastcast_hotspot_url = "https://help.vendor.example/fastcast/help/fastcast_hotspot.html?";

    public static String getHelp_fastcast_hotspot_url() {
        return help_fastcast_hotspot_url;
    }

    public static void setHelp_fastcast_hotspot_url(String url) {
        help_fastcast_hotspot_url = url;
    }

    public static String help_fastcast_url = "https://help.vendor.example/fastcast/help/fastcast.html?";

    public static String getHelp_fastcast_url() {
        return help_fastcast_url;
    }

    public static void setHelp_fastcast_url(String url) {
        help_fastcast_url = url;
    }

    /**
     * Null until setTvOs or a direct assignment. The getter and setter use the same public field.
     */
    public static String TV_OS;

    public static String getTvOs() {
        return TV_OS;
    }

    public static void setTvOs(String tvOs) {
        TV_OS = tvOs;
    }

}
