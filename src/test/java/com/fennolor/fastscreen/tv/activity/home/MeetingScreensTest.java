/*
 * Opens the meeting screens MeetPCActivity and MeetPhoneActivity with a Wi-Fi service whose
 * hotspot state the test controls. It checks what the screens show and which hotspot requests they
 * send. hostHotspot must run before a screen opens, so that WifiManager answers from apState and
 * Settings.Global holds the SSID and password. hotspotBecomes then changes that state and
 * broadcasts the change. Each request is a started service, read back in order by
 * nextHotspotRequest.
 */
package com.fennolor.fastscreen.tv.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.apps.airplay.RaopServer;
import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.TvHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MeetingScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TvHost host = new TvHost();
    /**
     * Value returned for getWifiApEnabledState, starting at 11. In the tests, 13 shows the SSID
     * and checks the toggle, 11 clears the SSID, and 14 follows a start that fails.
     */
    private int apState = 11;

    /** The Wi-Fi service answers the hotspot state that the test sets. */
    private void hostHotspot() {
        WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
        // Replaces WifiManager's mService with a proxy. getWifiApEnabledState reads apState at
        // call time, so later changes to the field are seen. Every other call returns false, 0 or
        // null according to its return type.
        ReflectionHelpers.setField(wifi, "mService", Proxy.newProxyInstance(IWifiManager.class.getClassLoader(),
                new Class<?>[] {IWifiManager.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("getWifiApEnabledState") ? (Object) apState
                            : type == boolean.class ? false : type.isPrimitive() ? 0 : null;
                }));
        // Room1 and abc12345, asserted on screen later, come from these two Global keys.
        Settings.Global.putString(app.getContentResolver(), "wifi_ap_ssid_str", "Room1");
        Settings.Global.putString(app.getContentResolver(), "wifi_ap_psk_str", "abc12345");
    }

    /**
     * apState is set before the broadcast, so a screen that asks WifiManager on receipt sees the
     * new state. The loop gives about one second of real time and idles the main looper every 20
     * ms, so the result can be posted back.
     */
    private void hotspotBecomes(int state) throws Exception {
        apState = state;
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
        // the SSID is read on a thread of its own
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Takes the next service the app started and checks that it is the hotspot service. An isClose
     * extra set to true marks a request to turn the hotspot off.
     */
    private Intent nextHotspotRequest() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("com.apps.wifihotspot.wifiHostServer", intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Opening starts RaopServer on a non-zero port and sets isMacMode, which destroying the screen
     * clears again. The hotspot state and its toggle then follow the broadcasts.
     */
    @Test
    public void pcScreenShowsNameAndHotspotTogglesItAndClosesOnBroadcast() throws Exception {
        hostHotspot();
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Room");
        Settings.Global.putString(app.getContentResolver(), "device_name_flags", "A");
        MeetPCActivity meet = host.open(MeetPCActivity.class, new Intent(app, MeetPCActivity.class));

        // The device name and device_name_flags are joined with an underscore, giving Room_A on
        // both labels.
        assertEquals("Room_A", ((TextView) meet.findViewById(R.id.textview_meet_pc_apple)).getText().toString());
        assertEquals("Room_A", ((TextView) meet.findViewById(R.id.text_mac_device_name)).getText().toString());
        // A port of 0 would mean RaopServer has not started listening.
        assertTrue(RaopServer.getInstance().getPort() != 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isMacMode", false));
        // the hotspot is turned on when the screen shows
        assertFalse(nextHotspotRequest().hasExtra("isClose"));

        hotspotBecomes(13);
        assertEquals("Room1", ((TextView) meet.findViewById(R.id.textview_ssid)).getText().toString());
        assertEquals("abc12345", ((TextView) meet.findViewById(R.id.textview_password)).getText().toString());
        ToggleButton toggle = meet.findViewById(R.id.toggleButton_hotspot);
        assertTrue(toggle.isChecked());

        // With the toggle checked, a click sends a close request, and state 11 then empties the
        // SSID line. After a failed start (14), the toggle stays clickable and a further click
        // asks for the hotspot again.
        toggle.performClick();
        assertTrue(nextHotspotRequest().getBooleanExtra("isClose", false));
        hotspotBecomes(11);
        assertEquals("", ((TextView) meet.findViewById(R.id.textview_ssid)).getText().toString());
        // a start that fails leaves the toggle free for the next request
        toggle.performClick();
        assertFalse(nextHotspotRequest().hasExtra("isClose"));
        hotspotBecomes(14);
        assertTrue(toggle.isClickable());
        toggle.performClick();
        assertFalse(nextHotspotRequest().hasExtra("isClose"));

        // The home broadcast finishes the screen. Destroying it through the host is what clears
        // isMacMode.
        app.sendBroadcast(new Intent("com.apps.meeting.home"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(meet.isFinishing());
        host.destroy(meet);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isMacMode", true));
    }

    /**
     * The phone screen sets isIphoneMode and asks for the hotspot when it opens.
     */
    @Test
    public void phoneScreenShowsTheWifiJoinCode() throws Exception {
        hostHotspot();
        MeetPhoneActivity meet = host.open(MeetPhoneActivity.class, new Intent(app, MeetPhoneActivity.class));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isIphoneMode", false));
        // Consumes the request sent on open, so that the next one read is the toggle's.
        nextHotspotRequest();
        // a start that fails unlocks the toggle, and switching it on asks again
        hotspotBecomes(14);
        ToggleButton toggle = meet.findViewById(R.id.toggleButton_hotspot);
        toggle.performClick();
        assertFalse(nextHotspotRequest().hasExtra("isClose"));
        // After a click the toggle locks until the next state arrives; another 14 frees it.
        assertFalse(toggle.isClickable());
        hotspotBecomes(14);
        assertTrue(toggle.isClickable());

        hotspotBecomes(13);
        ImageView qr = meet.findViewById(R.id.image_hotspot_qr);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // At 13 the QR image holds the Wi-Fi join string built from the SSID and password of
        // hostHotspot, read back through MainActivity2Test.decodeQr.
        assertEquals("WIFI:S:Room1;T:WPA;P:abc12345;;", MainActivity2Test.decodeQr(qr));
        host.destroy(meet);
    }
}
