/*
 * Extends Cling's Android router so that it rebinds on connectivity and Wi-Fi hotspot broadcasts.
 * Its receiver filters intents and waits up to three seconds for a replacement when the network
 * drops. It skips the restart when the same Ethernet network is reported again, and otherwise
 * calls onNetworkTypeChange. That method disables the router (except on its first call), stores
 * the new NetworkInfo in the inherited networkInfo field, then enables the router; a
 * RouterException is passed to the inherited handler.
 */
package com.talsarex.fastcast.dlna.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidRouter;
import org.fourthline.cling.android.NetworkUtils;
import org.fourthline.cling.protocol.ProtocolFactory;
import org.fourthline.cling.transport.RouterException;

public class ClientAndroidRouter extends AndroidRouter {


    /**
     * Broadcast action for hotspot state changes; the receiver compares it case-insensitively.
     */
    private static final String WIFI_AP_STATE_CHANGED_ACTION =
            "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /**
     * True until the first onNetworkTypeChange, which therefore enables the router without
     * disabling it first.
     */
    protected Boolean isFirstReceive = true;

    public ClientAndroidRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context) {
        super(configuration, protocolFactory, context);
    }

    @Override
    protected BroadcastReceiver createConnectivityBroadcastReceiver() {
        // Supplies the receiver the superclass registers, replacing its default one.
        return new ConnectivityBroadcastReceiver();
    }

    /**
     * Compares connection type only: two nulls match, one null does not, and two Wi-Fi infos match
     * even for different access points.
     */
    protected boolean isSameNetworkType(NetworkInfo networkInfo1, NetworkInfo networkInfo2) {
        if (networkInfo1 == null && networkInfo2 == null) {
            return true;
        }
        if (networkInfo1 == null || networkInfo2 == null) {
            return false;
        }
        return networkInfo1.getType() == networkInfo2.getType();
    }

    @Override
    protected void onNetworkTypeChange(NetworkInfo oldNetwork, NetworkInfo newNetwork) {
        try {
            Log.d("wjj", String.format(
                    "Network type changed %s => %s",
                    oldNetwork == null ? "" : oldNetwork.getTypeName(),
                    newNetwork == null ? "NONE" : newNetwork.getTypeName()
            ));
            // Every later call disables first; the log line appears only when disable() returns
            // true.
            if (isFirstReceive) {
                isFirstReceive = false;
            } else if (disable()) {
                Log.d("wjj", String.format(
                        "Disabled router on network type change (old network: %s)",
                        oldNetwork == null ? "NONE" : oldNetwork.getTypeName()
                ));
            }
            // Stored before enable() so that enabling uses the new network; a null newNetwork is
            // stored as well.
            networkInfo = newNetwork;
            if (enable()) {
                Log.d("wjj", String.format(
                        "Enabled router on network type change (new network: %s)",
                        newNetwork == null ? "NONE" : newNetwork.getTypeName()
                ));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Other exceptions are only printed; a RouterException goes to the inherited handler.
            if (ex instanceof RouterException) {
                Log.d("wjj", "RouterException: ");
                handleRouterExceptionOnNetworkTypeChange((RouterException) ex);
            }
        }

    }

    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only connectivity changes and hotspot state changes are handled.
            if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) &&
                    !WIFI_AP_STATE_CHANGED_ACTION.equalsIgnoreCase(intent.getAction())) {
                return;
            }

            if (WIFI_AP_STATE_CHANGED_ACTION.equalsIgnoreCase(intent.getAction())) {
                // Defaults to 0 when the extra is absent, which never matches the enabled check
                // below.
                int wifiApState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.d("wjj", "wifi_ap_state:" + wifiApState);
                // 13: hotspot enabled
                if (wifiApState == 13) {
                    try {
                        // Compared against the network stored by the last change, not one carried
                        // in this intent.
                        NetworkInfo newNetwork = NetworkUtils.getConnectedNetworkInfo(context);
                        onNetworkTypeChange(networkInfo, newNetwork);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo newNetwork = NetworkUtils.getConnectedNetworkInfo(context);

                // Network lost: wait up to three seconds for a new one
                if (networkInfo != null && newNetwork == null) {
                    for (int i = 1; i <= 3; i++) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            // An interrupt abandons the event without touching the router.
                            return;
                        }
                        Log.d("wjj", String.format(
                                "%s => NONE network transition, waiting for new network... retry #%d",
                                networkInfo.getTypeName(),
                                i
                        ));
                        newNetwork = NetworkUtils.getConnectedNetworkInfo(context);
                        if (newNetwork != null) {
                            break;
                        }
                    }
                }
                Log.d("wjj", String.format("old network type: %s ,new network type: %s", networkInfo == null ? "" : networkInfo.getTypeName(), newNetwork == null ? "NONE" : newNetwork.getTypeName()));

                // Still on the same Ethernet network: nothing to do
                if (isSameNetworkType(networkInfo, newNetwork) && newNetwork != null && "Ethernet".equalsIgnoreCase(newNetwork.getTypeName())) {
                    Log.d("wjj", "No actual network change... ignoring event! and Network type is Ethernet!!!");
                } else {
                    try {
                        onNetworkTypeChange(networkInfo, newNetwork);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
