/*
 * Drives MainActivity2 through TvHost under Robolectric, checking its tab layout, cast QR code,
 * UDP responder and OTA update flow. openHome opens the screen, consumes the recorded
 * ForegroundService start and idles the main looper. Helpers then read the ViewPager's adapter and
 * decode the QR bitmap with ZXing. Work that reaches real sockets (UDP on the udp_port resource, a
 * local HttpServer, or the backend rule) runs off the main thread, so waits combine real sleeping
 * with looper time. tearDown destroys the last opened home screen and stops any server a test
 * started.
 */
package com.fennolor.fastscreen.tv.activity.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.apps.appupgrede.AppUpgradeManager;
import com.apps.ijkplayer.CastingActivity;
import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.TvHost;
import com.fennolor.fastscreen.tv.activity.share.ChromeCastFragment;
import com.fennolor.fastscreen.tv.activity.share.IphoneShareFragment;
import com.fennolor.fastscreen.tv.activity.share.QrCastFragment;
import com.fennolor.fastscreen.tv.activity.share.WindowsPcFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;
import com.talsarex.fastcast.player.service.ForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import vendorbackend.BackendStandIn;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class MainActivity2Test {
    private final Context app = RuntimeEnvironment.getApplication();
    private final TvHost host = new TvHost();
    private MainActivity2 home;
    /**
     * JUnit rule; only the OTA download test uses its offerUpdate and url.
     */
    @Rule
    public BackendStandIn backend = new BackendStandIn();
    private HttpServer server;
    /**
     * The HttpServer's handler thread increments this, and waitFor reads it on the test thread;
     * volatile makes the writes visible there.
     */
    private volatile int otaChecks;

    /**
     * Tests that need an OTA reply overwrite otaServer after this and before openHome, so the
     * check the screen runs at start goes to their server.
     */
    @Before
    public void setUp() {
        // the OTA check at start goes to a closed port of this machine
        AppUpgradeManager.otaServer = "http://127.0.0.1:9/";
    }

    @After
    public void tearDown() {
        // home stays null when a test fails before opening the screen.
        if (home != null) {
            host.destroy(home);
        }
        if (server != null) {
            server.stop(0);
        }
    }

    private MainActivity2 openHome() {
        // Stored in the field so that tearDown can destroy it.
        home = host.open(MainActivity2.class, new Intent(app, MainActivity2.class));
        // it starts the FastCast renderer, which is not run here
        assertEquals(ForegroundService.class.getName(), shadowOf((android.app.Application) app).getNextStartedService().getComponent().getClassName());
        // Runs the work posted on the main looper, so the pages and tab views exist before the
        // caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private FragmentPagerAdapter pages() {
        return (FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter();
    }

    private int currentPage() {
        return ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** Shows the scan-to-cast page and reads its cast QR code. */
    private String castQr() throws Exception {
        // Returns the first QrCastFragment page after selecting it, or null when no page is one.
        for (int i = 0; i < pages().getCount(); i++) {
            if (pages().getItem(i) instanceof QrCastFragment) {
                ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(i);
                // Idling builds the selected page and sets its QR image before it is decoded.
                shadowOf(Looper.getMainLooper()).idle();
                return decodeQr(pages().getItem(i).getView().findViewById(R.id.image_scan_cast));
            }
        }
        return null;
    }

    /** Presses D-pad down: the screen gets the key, and if it leaves it the focus moves down, as Android does. */
    private void pressDown() {
        // The focus is read before the key is sent, because the fallback search starts from the
        // view that held it; a null result or no view below throws NullPointerException.
        View focused = home.getWindow().getDecorView().findFocus();
        // dispatchKeyEvent returns true when the screen consumed the key; only when it returns
        // false does the helper move the focus itself.
        if (!home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))) {
            focused.focusSearch(View.FOCUS_DOWN).requestFocus(View.FOCUS_DOWN);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the drawable is not a BitmapDrawable, and ZXing throws
     * NotFoundException when no code is found.
     */
    static String decodeQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // One ARGB int per pixel, for example 160000 ints for a 400x400 image; passing the width
        // as the stride packs the rows with no gaps.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Lets time pass on the main looper, in real time, until the condition holds (5 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms sleep plus 20 ms of looper time, about 5 s of real time. The
        // sleep lets background threads progress, and idleFor runs delayed main-thread posts.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked again so that a timeout fails the test instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void zhCnShowsItsFourPagesAndTheCastUrlWithoutCastNames() throws Exception {
        // Set before the screen opens, so the value is present when it builds the URL; the
        // expected QR below shows that zh_CN still leaves it out.
        Settings.Global.putString(app.getContentResolver(), "miracast_name", "Room-7");
        openHome();

        // The zh_CN layout has scan to cast first, a network media tab and no Chromecast tab.
        assertEquals(4, pages().getCount());
        assertTrue(pages().getItem(0) instanceof QrCastFragment);
        assertNotNull(home.findViewById(R.id.relayout_tab_cast_net_media));
        assertNull(home.findViewById(R.id.relayout_tab_chrome_cast));
        QrCastFragment qr = (QrCastFragment) pages().getItem(0);
        ImageView download = qr.getView().findViewById(R.id.image_downloadapp);
        // getCreatedFromResId names the resource the drawable was loaded from.
        assertEquals(R.drawable.wechat, shadowOf(download.getDrawable()).getCreatedFromResId());
        // in zh_CN the cast names stay out of the URL
        assertEquals("https://files.example/fastcast/?googlecast_name=&miracast_name=&airplay_name=FastCast-ro&display_ip="
                + netutil.NetworkUtils2.getLocalIp(app), castQr());
    }

    @Test
    public void tabsFollowTheDpadClicksAndPaging() throws Exception {
        // Default en-rUS qualifier, with neither helper package installed.
        openHome();
        // no Scast and no hotspot: iPhone, local media, scan to cast
        assertEquals(3, pages().getCount());
        assertTrue(pages().getItem(0) instanceof IphoneShareFragment);
        View iphone = home.findViewById(R.id.relayout_tab_iphone_share);
        View local = home.findViewById(R.id.relayout_tab_cast_local_media);
        View qr = home.findViewById(R.id.relayout_tab_qr_cast);
        // The first tab holds focus as soon as the screen opens.
        assertTrue(iphone.isFocused());

        // Down moves focus to the local media tab, the pager follows to page 1, and the focused
        // tab's text turns white.
        pressDown();
        assertTrue(local.isFocused());
        assertEquals(1, currentPage());
        assertEquals(home.getColor(R.color.color_ffffff_white), ((TextView) home.findViewById(R.id.textview_cast_local_media)).getCurrentTextColor());

        // A click selects that tab's page directly, without moving the focus first.
        qr.performClick();
        assertEquals(2, currentPage());

        // paging moves the focus to the page's tab
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Idling runs the page change callback that moves the focus before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(iphone.isFocused());
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(qr.isFocused());
        assertEquals(home.getColor(R.color.color_unfocus_text), ((TextView) home.findViewById(R.id.textview_iphone_share)).getCurrentTextColor());
    }

    @Test
    public void helperAppsAndBoardChooseTheLayout() throws Exception {
        // Installing both packages into the shadow package manager makes them visible to the
        // screen's package checks.
        for (String pkg : new String[] {"com.apps.scast", "com.apps.wifihotspot"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Build.BOARD is static and final, so it is set through reflection and restored in finally
        // for the tests that follow.
        String board = Build.BOARD;
        ReflectionHelpers.setStaticField(Build.class, "BOARD", "rt41");
        try {
            openHome();
            // Scast and a hotspot board: five pages, Chromecast first and the Windows PC last
            assertEquals(5, pages().getCount());
            assertTrue(pages().getItem(0) instanceof ChromeCastFragment);
            assertTrue(pages().getItem(4) instanceof WindowsPcFragment);
            // Focusing the tab alone changes the page: focus drives the pager.
            home.findViewById(R.id.relayout_tab_windows_pc).requestFocus();
            assertEquals(4, currentPage());
            assertEquals(View.VISIBLE, home.findViewById(R.id.relayout_tab_click_to_launch).getVisibility());
            // Destroyed before reopening, because openHome replaces home and tearDown only
            // destroys the newer screen.
            host.destroy(home);

            // in Korean Scast is not offered
            Locale.setDefault(Locale.KOREA);
            openHome();
            assertEquals(4, pages().getCount());
            assertTrue(pages().getItem(0) instanceof ChromeCastFragment);
            assertNull(home.findViewById(R.id.relayout_tab_windows_pc));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BOARD", board);
        }
    }

    @Test
    public void qrFollowsTheNetworkChange() throws Exception {
        openHome();
        // No miracast_name is set at start, so that field is empty in the URL.
        assertTrue(castQr().contains("&miracast_name=&airplay_name=FastCast-ro&"));

        Settings.Global.putString(app.getContentResolver(), "miracast_name", "Room-7");
        // The connectivity broadcast makes the screen rebuild its URL, and idling delivers the
        // broadcast on the main looper.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(castQr().contains("&miracast_name=Room-7&airplay_name=FastCast-ro&"));
    }

    /**
     * Sends to loopback on the port from the udp_port resource, which is where the screen's
     * responder listens.
     */
    private void send(DatagramSocket client, String request) throws Exception {
        byte[] out = request.getBytes(StandardCharsets.UTF_8);
        client.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(),
                app.getResources().getInteger(R.integer.udp_port)));
    }

    /**
     * Sends the request, then polls up to 100 rounds: each round advances the host 20 ms and waits
     * up to 20 ms for a reply, about 4 s at most. Returns null if nothing arrives, and a reply
     * longer than 2048 bytes is cut to the buffer.
     */
    private String ask(DatagramSocket client, String request) throws Exception {
        send(client, request);
        // The short timeout returns control to the loop so the host keeps passing time;
        // SocketTimeoutException only means no reply yet.
        client.setSoTimeout(20);
        byte[] in = new byte[2048];
        for (int i = 0; i < 100; i++) {
            host.pass(Duration.ofMillis(20), true);
            try {
                DatagramPacket reply = new DatagramPacket(in, in.length);
                client.receive(reply);
                // Decodes only getLength bytes, because the reused buffer can hold leftovers from
                // before.
                return new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
            } catch (SocketTimeoutException e) {
                // not yet
            }
        }
        return null;
    }

    private Activity lastScreen() {
        // The most recently opened screen; throws if the list is empty.
        return host.activities.get(host.activities.size() - 1);
    }

    @Test
    public void udpResponderAnswersAndStartsTheMirror() throws Exception {
        openHome();
        // Port 0 lets the system choose a free port, and try-with-resources closes the socket even
        // when an assert fails.
        try (DatagramSocket client = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The URL reply must match the QR text exactly.
            assertEquals(castQr(), ask(client, "udp_request_url"));
            assertEquals("udp_request_speed:1", ask(client, "udp_request_speed"));
            // The reply is the fixed prefix followed directly by Build.PRODUCT, with no separator.
            assertEquals("replay_udp_search" + Build.PRODUCT, ask(client, "search_udp_list"));

            // A start request gets no reply, so the test polls for the CastingActivity to appear
            // for up to about 2 s.
            send(client, "start_on_mirror");
            for (int i = 0; i < 100 && !(lastScreen() instanceof CastingActivity); i++) {
                host.pass(Duration.ofMillis(20), true);
            }
            Activity casting = lastScreen();
            assertTrue(casting instanceof CastingActivity);
            assertEquals("rtsp://127.0.0.1:6666", casting.getIntent().getStringExtra("playUrl"));
            // while mirroring, another start opens no second screen
            send(client, "start_on_mirror");
            // A fixed wait, because the check is that nothing new opens.
            host.pass(Duration.ofMillis(300), true);
            assertEquals(casting, lastScreen());

            send(client, "stop_on_mirror");
            // A stop finishes the casting screen; the test then destroys it itself, as Android
            // would.
            for (int i = 0; i < 100 && !casting.isFinishing(); i++) {
                host.pass(Duration.ofMillis(20), true);
            }
            assertTrue(casting.isFinishing());
            host.destroy(casting);
        }
    }

    /** Starts this test's OTA server, which offers the APK under the version code given. */
    private void serveOta(int versionCode, byte[] apk) throws Exception {
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/api/ota.json", ex -> {
            otaChecks++;
            byte[] body = ("{\"code\":200,\"upgrade\":{\"version\":\"1.1\",\"version_code\":" + versionCode + ",\"url\":\"" + base
                    + "files/fastcast-1.1.apk\",\"size\":" + apk.length + "}}").getBytes(StandardCharsets.UTF_8);
            // The declared length equals the body, so the client reads exactly these bytes.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/files/fastcast-1.1.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        // Set only once the server is running, so it must be called before openHome for the start
        // check to reach it.
        AppUpgradeManager.otaServer = base;
    }

    @Test
    public void otaOffersDownloadsWithProgressAndInstalls() throws Exception {
        // the app is version code 1; the backend stand-in offers 2
        byte[] apk = Files.readAllBytes(backend.offerUpdate("1.1", 2, false).toPath());
        AppUpgradeManager.otaServer = backend.url();
        openHome();

        // The update check runs off the main thread, so the offer dialog has to be waited for.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the progress dialog among the shown dialogs; get() throws if there is none.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof ProgressDialog).findFirst().get();

        // downloaded; the unknown-sources permission is asked for
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer && ShadowAlertDialog.getLatestAlertDialog() != progress);
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The download lands as tv.apk in the directory given by getApkDir.
        File file = new File(AppUpgradeManager.getApkDir(app), "tv.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button asks for the unknown sources setting through startActivityForResult.
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // The permission is granted before the result is delivered, so the screen goes on to start
        // the install.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI from the FileProvider authority, under
        // cache/ota.
        assertEquals("content://com.fennolor.fastscreen.tv.fileprovider/cache/ota/tv.apk", install.getData().toString());
    }

    @Test
    public void otaOffersNothingThatIsNotNewer() throws Exception {
        // Version code 1 equals the app's own, so this offer is not newer.
        serveOta(1, new byte[16]);
        openHome();
        // Waits until the check has reached the server, then gives about 300 ms more for a reply
        // to be handled before asserting that no dialog appeared.
        waitFor(() -> otaChecks == 1);
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void otaReportsADownloadCutShort() throws Exception {
        serveOta(2, new byte[16]);
        server.removeContext("/files/fastcast-1.1.apk");
        server.createContext("/files/fastcast-1.1.apk", ex -> {
            // Declares 64 KiB but sends only 1 KiB before closing, so the client sees a body cut
            // short.
            ex.sendResponseHeaders(200, 64 * 1024);
            ex.getResponseBody().write(new byte[1024]);
            ex.close();
        });
        openHome();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog after the click is the progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The failure toast uses this fixed text, even under en-rUS.
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }
}
