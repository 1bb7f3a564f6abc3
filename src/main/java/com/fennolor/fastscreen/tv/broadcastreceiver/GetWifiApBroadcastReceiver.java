/*
 * Keeps the app's copy of the TV hotspot name and password in step with the hotspot state. It
 * reads them from global settings into AppGlobalData, then posts an event so the main screen
 * redraws.
 */
package com.fennolor.fastscreen.tv.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.fennolor.fastscreen.tv.eventbusevent.MainActivityEvent;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;

import de.greenrobot.event.EventBus;

public class GetWifiApBroadcastReceiver extends BroadcastReceiver {

    //用于TV作为热点时创建的解决方法
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            // A missing extra reads as 0, which matches no branch below, so the broadcast has no
            // effect.
            int state = intent.getIntExtra("wifi_state", 0);

            // Only 13 and 11 change the stored SSID and PSK. Both post MainActivityEvent.UPDATE_UI
            // afterwards.
            if (state == 13) {
                String wifiSsid;
                String wifiPsw;
                wifiSsid = Settings.Global.getString(context.getContentResolver(),
                        "wifi_ap_ssid_str");

                wifiPsw = Settings.Global.getString(context.getContentResolver(),
                        "wifi_ap_psk_str");

                // Settings.Global.getString returns null for an unset key, and that null is stored
                // as read.
                AppGlobalData.setSsid(wifiSsid);
                AppGlobalData.setPsk(wifiPsw);
                EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.UPDATE_UI));
            } else if (state == 11) {
                // Clears with empty strings rather than null.
                AppGlobalData.setSsid("");
                AppGlobalData.setPsk("");
                EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.UPDATE_UI));
            } else if (state == 10) {
                System.out.println("热点正在关闭");
            } else if (state == 12) {
                System.out.println("热点正在开启");
            }

        }
    }

}
