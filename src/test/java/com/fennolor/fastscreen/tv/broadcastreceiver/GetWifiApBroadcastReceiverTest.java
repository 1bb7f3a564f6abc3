package com.fennolor.fastscreen.tv.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetWifiApBroadcastReceiverTest {

    @Test
    public void hotspotStateChangesReachTheManifestReceiver() {
        AppGlobalData.setSsid("old");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", AppGlobalData.ssid);
    }
}
