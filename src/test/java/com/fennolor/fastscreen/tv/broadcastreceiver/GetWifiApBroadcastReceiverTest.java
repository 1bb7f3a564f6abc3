/*
 * Sends the hotspot-state broadcast by hand and checks that the receiver copies the hotspot name
 * and password from global settings into AppGlobalData. State 13 fills them, state 12 leaves them
 * as they are, and state 11 clears both to empty strings.
 */
package com.fennolor.fastscreen.tv.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetWifiApBroadcastReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void hotspotState(int state) {
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
        // Idling the main looper delivers the broadcast to the receiver before the test reads
        // AppGlobalData.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTvsHotspotNameAndPasswordFollowItsState() {
        // The settings are written first, so the receiver has values to read when state 13
        // arrives.
        Settings.Global.putString(app.getContentResolver(), "wifi_ap_ssid_str", "TV-Hotspot");
        Settings.Global.putString(app.getContentResolver(), "wifi_ap_psk_str", "secret12");
        hotspotState(13);
        assertEquals("TV-Hotspot", AppGlobalData.ssid);
        assertEquals("secret12", AppGlobalData.psk);

        // State 12 must leave the values from state 13 in place.
        hotspotState(12);
        assertEquals("TV-Hotspot", AppGlobalData.ssid);
        hotspotState(11);
        // State 11 clears both values to empty strings, not to null.
        assertEquals("", AppGlobalData.ssid);
        assertEquals("", AppGlobalData.psk);
    }
}
