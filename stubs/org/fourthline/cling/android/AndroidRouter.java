// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.protocol.ProtocolFactory;
import org.fourthline.cling.transport.RouterException;
import org.jupnp.transport.RouterImpl;

/**
 * jUPnP's router (SSDP, HTTP server and client on the network interfaces), restarted on the new
 * network when Android reports a connectivity or hotspot change.
 */
public class AndroidRouter extends RouterImpl {

    private static final String TAG = "AndroidRouter";
    private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    protected final Context context;
    protected NetworkInfo networkInfo;
    protected BroadcastReceiver broadcastReceiver;

    public AndroidRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context) {
        super(configuration, protocolFactory);
        this.context = context;
        this.networkInfo = NetworkUtils.getConnectedNetworkInfo(context);
        this.broadcastReceiver = createConnectivityBroadcastReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Also listens for Wi-Fi hotspot state changes, while Cling's router registers for
        // connectivity changes only.
        filter.addAction(WIFI_AP_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, filter);
        }
    }

    protected BroadcastReceiver createConnectivityBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo newNetwork = NetworkUtils.getConnectedNetworkInfo(context);
                if (networkInfo == null ? newNetwork != null
                        : newNetwork == null || newNetwork.getType() != networkInfo.getType()) {
                    try {
                        onNetworkTypeChange(networkInfo, newNetwork);
                    } catch (RouterException e) {
                        handleRouterExceptionOnNetworkTypeChange(e);
                    }
                }
            }
        };
    }

    /** Stops the router on the old network and starts it on the new one. */
    protected void onNetworkTypeChange(NetworkInfo oldNetwork, NetworkInfo newNetwork) throws RouterException {
        disable();
        networkInfo = newNetwork;
        enable();
    }

    protected void handleRouterExceptionOnNetworkTypeChange(RouterException ex) {
        Log.w(TAG, "Router error on network change", ex);
    }

    /**
     * Takes no Wi-Fi lock or multicast lock, while Cling's AndroidRouter acquires both when it is
     * enabled; here enable only wraps jUPnP's RouterException in Cling's type.
     */
    @Override
    public boolean enable() throws RouterException {
        try {
            return super.enable();
        } catch (org.jupnp.transport.RouterException e) {
            throw e instanceof RouterException ? (RouterException) e : new RouterException(e);
        }
    }

    @Override
    public boolean disable() throws RouterException {
        try {
            return super.disable();
        } catch (org.jupnp.transport.RouterException e) {
            throw e instanceof RouterException ? (RouterException) e : new RouterException(e);
        }
    }

    @Override
    public void shutdown() throws org.jupnp.transport.RouterException {
        context.unregisterReceiver(broadcastReceiver);
        super.shutdown();
    }
}
