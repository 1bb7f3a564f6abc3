/*
 * Opens MainActivity against a server list whose first entry does not answer, then checks the home
 * screen's start-up work from end to end. Every entity host field must end up on the answering
 * server, and an update dialog must open for the offered version 1.1. The QR image view must hold
 * a bitmap, and AppGlobalData must get exactly one picture path and one music path. Wi-Fi and
 * connectivity are shadowed as a connected Wi-Fi network before the activity opens.
 */
package com.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.TvHost;
import com.fennolor.fastscreen.tv.activity.home.MainActivity;
import com.fennolor.fastscreen.tv.entity.GetFuntionProperties;
import com.fennolor.fastscreen.tv.entity.GetMusicInfo;
import com.fennolor.fastscreen.tv.entity.GetPosterInfo;
import com.fennolor.fastscreen.tv.entity.MarkUriInfo;
import com.fennolor.fastscreen.tv.entity.ScanInfo;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;
import com.frame.update.SCBCUpdateDialogActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import vendorbackend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeBackendTest {
    @Rule
    public BackendStandIn backend = new BackendStandIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private final TvHost host = new TvHost();

    /**
     * Scans the activities TvHost has opened for an update dialog. It serves both as the wait-loop
     * condition and as the final check.
     */
    private boolean dialogOpen() {
        for (Activity activity : host.activities) {
            if (activity instanceof SCBCUpdateDialogActivity) {
                return true;
            }
        }
        return false;
    }

    @After
    public void stopServices() {
        host.stopServices();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void homePicksTheServerThenOffersTheUpdateShowsTheWeChatIconAndFetchesThePacks() throws Exception {
        // The icon bytes are read from a path relative to the working directory, so the test has
        // to run from the directory that contains stubs.
        backend.put("wechat/icon.png", Files.readAllBytes(Path.of("stubs/vendorbackend/data/wechat/wechat_service_icon.png")));
        backend.put("posters/a.jpg", "picture a");
        backend.put("music/a.mp3", "music a");
        backend.offerUpdate("1.1", 2, false);
        // The dead URL is listed before the live one, so the host assertions pass only if the
        // unanswered server is skipped.
        H.Ext.init(app, Arrays.asList(BackendStandIn.deadUrl(), backend.url()));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));

        MainActivity home = host.open(MainActivity.class, null);
        ImageView qr = home.findViewById(R.id.iv_erweima);
        // Advances host time in 20 ms steps, at most 500 times (10,000 ms), until all four results
        // are present. The assertions after the loop then show which result never arrived.
        for (int i = 0; i < 500 && !(dialogOpen() && qr.getDrawable() instanceof BitmapDrawable
                && AppGlobalData.picturePaths != null && AppGlobalData.bgmPaths != null); i++) {
            host.pass(Duration.ofMillis(20), true);
        }

        // Each entity class keeps its own static host, and all five must hold the answering
        // server's URL.
        for (String bestHost : new String[]{ScanInfo.host, GetPosterInfo.host, GetMusicInfo.host, MarkUriInfo.host,
                GetFuntionProperties.host}) {
            assertEquals(backend.url(), bestHost);
        }
        assertTrue(dialogOpen());
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals(1, AppGlobalData.picturePaths.size());
        assertEquals(1, AppGlobalData.bgmPaths.size());
    }
}
