/*
 * Refreshes the network state kept in AppGlobalData on a background thread, then posts UPDATE_UI
 * so the screen can redraw. isWifiConnected() also records the active network type. run() then
 * either stores the Wi-Fi flag and WifiManager connection info or clears both.
 */
package com.fennolor.fastscreen.tv.thread;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.fennolor.fastscreen.tv.eventbusevent.MainActivityEvent;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;

import de.greenrobot.event.EventBus;

public class GetWiFisThread extends Thread{
	private Context context;
	public GetWiFisThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		
		if (isWifiConnected()) {
			AppGlobalData.setWiFiEnabled(true);
			// This runs for any active network, so with Ethernet active it still stores
			// WifiManager's current connection info.
			AppGlobalData.setWifiInfo(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo());
		} else {
			AppGlobalData.setWiFiEnabled(false);
			AppGlobalData.setWifiInfo(null);
		}
		EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.UPDATE_UI));
	}
	public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns true whenever any network is active, Ethernet included; activeNetworkInfoType is
        // updated only for Wi-Fi and Ethernet, and other types keep its previous value.
        if (info != null) {
            switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            	AppGlobalData.activeNetworkInfoType = ConnectivityManager.TYPE_WIFI;
                break;
            case ConnectivityManager.TYPE_ETHERNET:// ethernet設定
            	AppGlobalData.activeNetworkInfoType = ConnectivityManager.TYPE_ETHERNET;
                break;
            default:
                break;
            }

            return true;
        } else
            return false;
    }
}
