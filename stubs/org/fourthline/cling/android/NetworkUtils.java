// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The Android network the UPnP stack runs on. */
public class NetworkUtils {

    /** The active network if it is connected, else null. */
    public static NetworkInfo getConnectedNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the active network, while Cling's version also tries the Wi-Fi, mobile and
        // Ethernet networks before it gives null.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() ? networkInfo : null;
    }
}
