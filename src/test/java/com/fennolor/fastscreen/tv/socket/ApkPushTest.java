/*
 * Plays the phone pushing APKs to the TV over the app's two push ports. Each push is followed
 * through its download, the overlay that names the app, the install screen, and on to the next
 * push. Port 23353 takes one request per connection and answers it. Port 23354 takes JSON lines on
 * one held connection and downloads through FileDownloader. Both fetch pushed.apk from a local web
 * server that answers after a second. Static queues, folders and the FileProvider cache are reset
 * before each test and the services are stopped after, because Robolectric keeps static state
 * between tests.
 */
package com.fennolor.fastscreen.tv.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.App;
import com.fennolor.fastscreen.tv.appdownload.DownloadManagerStandIn;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadManagerStandIn.class)
public class ApkPushTest {

    /**
     * The phone's TvHost records every Intent the app passes over, and installCount refills
     * installs from that record.
     */
    private final Phone phone = new Phone();
    private final List<Intent> installs = new ArrayList<>();
    private Application app;
    private HttpServer web;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the download rows left by an earlier test.
        DownloadManagerStandIn.reset();
        // the helper keeps its folder and queue in static fields, made for the first test's app
        ApkDownloadHelper.ApkDownLoadDir = FileDownloadUtils.getDefaultSaveRootPath() + "/apkdownload";
        ApkDownloadHelper.apkFileBeans.clear();
        // FileProvider keeps the folders of the first test's app: each test has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Every path on this server answers the same bytes after a second, so each download stays
        // in progress long enough to be seen.
        web = Phone.serve(getClass().getResourceAsStream("/pushed.apk").readAllBytes());
        // Starting the socket service first waits for an earlier test's ports to close.
        phone.startSocketService();
    }

    @After
    public void stop() throws Exception {
        phone.stopServices();
        web.stop(0);
        // downloadingApk is static, so a test stopped mid-download would otherwise leave it true
        // for the next test.
        ApkDownloadHelper.downloadingApk = false;
    }

    @Test
    public void pushOn23353DownloadsWithTheOverlayInstallsAndMovesOn() throws Exception {
        // Before any push, the query for this package answers status 192.
        assertEquals("192", status("com.example.a"));
        // A push, reqType 3, is answered with respType 3 and the same package in appInfo.
        JsonObject reply = Phone.json(phone.ask(23353, push("com.example.a", "A")));
        assertEquals(3, reply.get("respType").getAsInt());
        assertEquals("com.example.a", reply.getAsJsonObject("appInfo").get("packageName").getAsString());
        // reqType 2 asks whether a download is running. The one-second delay of the web server
        // keeps the answer true at this point.
        assertTrue(Phone.json(phone.ask(23353, "{\"reqType\":2}")).get("downLoading").getAsBoolean());
        // While A downloads, its status reads 1 or 2.
        assertTrue(status("com.example.a").matches("[12]"));
        // B is pushed while A still downloads, so B has to wait its turn.
        phone.ask(23353, push("com.example.b", "B"));

        // The overlay names one app at a time: first A, then B. It is gone once both install
        // screens have started.
        phone.until("overlay for A", () -> "A".equals(overlayTitle()));
        phone.until("A installed", () -> installCount() == 1);
        phone.until("overlay for B", () -> "B".equals(overlayTitle()));
        phone.until("B installed and overlay gone", () -> installCount() == 2 && overlayTitle() == null);
        // Once installed, A's status reads 8 and B's query reports 100 percent.
        assertEquals("8", status("com.example.a"));
        assertEquals(100, Phone.json(phone.ask(23353, query("com.example.b"))).getAsJsonObject("taskState")
                .get("percentPoint").getAsInt());
        // The app's queue is empty and the flag is false once the last push is done.
        assertTrue(App.appsQueue.isEmpty());
        assertFalse(ApkDownloadHelper.downloadingApk);
        assertEquals("application/vnd.android.package-archive", installs.get(0).getType());
    }

    @Test
    public void pushOn23354DownloadsThroughFileDownloaderInstallsAndMovesOn() throws Exception {
        // One connection carries both pushes on 23354, one JSON line each, and no reply is read.
        Socket socket = phone.connect(23354);
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        out.println(push("com.example.a", "A"));
        out.println(push("com.example.b", "B"));

        phone.until("overlay for A", () -> "A".equals(overlayTitle()));
        phone.until("A installed", () -> installCount() == 1);
        phone.until("B installed and overlay gone", () -> installCount() == 2 && overlayTitle() == null);
        // apkFileBeans is the queue for this port, and it is empty once both apps are installed.
        assertTrue(ApkDownloadHelper.apkFileBeans.isEmpty());
        assertFalse(ApkDownloadHelper.downloadingApk);
        // The install screen for B is an ACTION_VIEW intent that carries the package-archive type
        // installCount filters on.
        assertEquals(Intent.ACTION_VIEW, installs.get(1).getAction());
        socket.close();
    }

    @Test
    public void aFailedPushOnEitherPortMovesOnToTheNext() throws Exception {
        // the failed one waits behind B, so it fails while C waits behind it
        phone.ask(23353, push("com.example.b", "B"));
        // This push points at port 9, so its download fails.
        phone.ask(23353, gone());
        phone.ask(23353, push("com.example.c", "C"));
        // Two installs, not three: the failed push never reaches an install screen, and the test
        // passes only if the queue still goes on to C.
        phone.until("B and C installed and the queue done", () -> installCount() == 2 && !ApkDownloadHelper.downloadingApk);
        assertTrue(App.appsQueue.isEmpty());

        // The same sequence on 23354 adds D and E to the two earlier installs, which gives 4.
        Socket socket = phone.connect(23354);
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        out.println(push("com.example.d", "D"));
        out.println(gone());
        out.println(push("com.example.e", "E"));
        phone.until("D and E installed and the queue done", () -> installCount() == 4 && !ApkDownloadHelper.downloadingApk);
        assertTrue(ApkDownloadHelper.apkFileBeans.isEmpty());
        socket.close();
    }

    /** A push whose APK can't be fetched: nothing listens on port 9 of this machine. */
    private String gone() {
        // Swaps the web server's port in the URL for 9 and leaves the rest of the push unchanged.
        return push("com.example.gone", "gone").replace(":" + web.getAddress().getPort() + "/", ":9/");
    }

    private String push(String packageName, String name) {
        // Builds a reqType 3 request whose URL has the path name.apk on this test's web server.
        // The server answers any path, so the name only keeps the URLs distinct.
        return "{\"reqType\":3,\"appInfo\":{\"packageName\":\"" + packageName + "\",\"name\":\"" + name
                + "\",\"url\":\"http://127.0.0.1:" + web.getAddress().getPort() + "/" + name + ".apk\"}}";
    }

    private static String query(String packageName) {
        // reqType 4 asks for a package's task state and sends only the package name.
        return "{\"reqType\":4,\"appInfo\":{\"packageName\":\"" + packageName + "\"}}";
    }

    private String status(String packageName) throws Exception {
        // statusCode is read as a string, so the tests compare it with text such as "8".
        return Phone.json(phone.ask(23353, query(packageName))).getAsJsonObject("taskState")
                .get("statusCode").getAsString();
    }

    /** Install screens started so far. */
    private int installCount() {
        // Rebuilds installs from the whole record on each call, so polling it repeatedly never
        // counts an intent twice.
        installs.clear();
        for (Intent intent : phone.host.passedOver) {
            if ("application/vnd.android.package-archive".equals(intent.getType())) {
                installs.add(intent);
            }
        }
        return installs.size();
    }

    /** The title of the download overlay on screen, or null. */
    private String overlayTitle() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Scans every view in Robolectric's window manager. The first view that contains
        // R.id.tv_apkName is the overlay, and its text is the title.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            TextView title = view.findViewById(R.id.tv_apkName);
            if (title != null) {
                return title.getText().toString();
            }
        }
        return null;
    }
}
