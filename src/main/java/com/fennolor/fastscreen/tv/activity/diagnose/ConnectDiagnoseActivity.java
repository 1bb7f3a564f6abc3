/*
 * Fills the two lines of the diagnosis page once, in onCreate, from AppGlobalData and
 * NetworkUtils2: the network's name and the TV's local address. With no connection both lines get
 * fixed texts and it returns early. The page does not refresh if the network changes while it is
 * open.
 */
package com.fennolor.fastscreen.tv.activity.diagnose;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;

import netutil.NetworkUtils2;

/**
 * Diagnoses why a phone may not connect: is the TV on a network, which one, and at what address.
 */
public class ConnectDiagnoseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_diagnose);
        TextView network = (TextView) findViewById(R.id.tv_diagnose_network);
        TextView address = (TextView) findViewById(R.id.tv_diagnose_ip);
        if (!AppGlobalData.isNetConnect(this)) {
            network.setText(R.string.tip_not_available_network);
            address.setText(R.string.diagnose_no_address);
            return;
        }
        // Ethernet, or Wi-Fi info that cannot be read, is shown as a wired network, so the branch
        // below is only taken when the Wi-Fi info was present.
        if (AppGlobalData.activeNetworkInfoType == ConnectivityManager.TYPE_ETHERNET
                || AppGlobalData.getWifiInfo() == null) {
            network.setText(R.string.text_wired_network);
        } else {
            // Android returns the SSID wrapped in double quotes, so the quotes are stripped.
            network.setText(AppGlobalData.getWifiInfo().getSSID().replaceAll("\"", ""));
        }
        address.setText(getString(R.string.diagnose_address, NetworkUtils2.getLocalIp(this)));
    }
}
