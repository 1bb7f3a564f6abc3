/*
 * Drives SocketService from the outside through a Phone client over loopback sockets. Each test
 * sends JSON request lines carrying a reqType and checks the JSON reply line by its respType and
 * fields. Port 23353 is used for one request per connection through Phone.ask. Port 23354 keeps
 * one connection open for several requests, answered in order. App launches are observed through
 * the intents collected in the Phone host's passedOver list, and the last test checks that
 * stopping the service closes all four listening ports.
 */
package com.fennolor.fastscreen.tv.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    private static final String SELF = "com.fennolor.fastscreen.tv";
    private final Phone phone = new Phone();
    private Application app;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        phone.startSocketService();
    }

    @After
    public void stopService() throws Exception {
        phone.stopServices();
    }

    @Test
    public void appListAppExistenceAndChannelAnswer() throws Exception {
        // Phone.ask sends one line on a fresh connection to 23353 and returns the reply line. The
        // app under test's own package, SELF, must be among the listed appInfos.
        JsonObject list = Phone.json(phone.ask(23353, "{\"reqType\":1}"));
        assertEquals(1, list.get("respType").getAsInt());
        assertEquals("Android TV", list.get("channel").getAsString());
        assertEquals(Build.BRAND + Build.MODEL, list.get("model").getAsString());
        assertTrue(names(list.getAsJsonObject("installedApp").getAsJsonArray("appInfos")).contains(SELF));

        Socket socket = phone.connect(23354);
        // Bounds each readLine to ten seconds, so a reply that never comes fails the test instead
        // of hanging it.
        socket.setSoTimeout(10_000);
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        BufferedReader in = Phone.reader(socket);
        out.println("{\"reqType\":1}");
        assertTrue(names(Phone.json(in.readLine()).getAsJsonObject("installedApp").getAsJsonArray("appInfos")).contains(SELF));
        // A line that is not JSON gets no reply. The next readLine must return the reqType 7
        // answer, which shows the bad line was skipped and the connection stayed open.
        out.println("not json");
        out.println("{\"reqType\":7}");
        JsonObject channel = Phone.json(in.readLine());
        assertEquals(7, channel.get("respType").getAsInt());
        assertEquals(Build.BRAND + Build.MODEL, channel.get("model").getAsString());
        // reqType 10 asks about one package. A known package is answered with respType 8 and its
        // label; an unknown one with respType 9 echoing the package name back.
        out.println("{\"reqType\":10,\"appInfo\":{\"packageName\":\"" + SELF + "\"}}");
        JsonObject exists = Phone.json(in.readLine());
        assertEquals(8, exists.get("respType").getAsInt());
        assertEquals("FastCast", exists.getAsJsonObject("appInfo").get("name").getAsString());
        out.println("{\"reqType\":10,\"appInfo\":{\"packageName\":\"no.such.app\"}}");
        JsonObject missing = Phone.json(in.readLine());
        assertEquals(9, missing.get("respType").getAsInt());
        assertEquals("no.such.app", missing.getAsJsonObject("appInfo").get("packageName").getAsString());
        socket.close();
    }

    @Test
    public void downloadQuestionsWithoutATaskAnswerNotDownloading() throws Exception {
        JsonObject downloading = Phone.json(phone.ask(23353, "{\"reqType\":2}"));
        assertEquals(2, downloading.get("respType").getAsInt());
        assertFalse(downloading.get("downLoading").getAsBoolean());
        // reqType 4 with no appInfo and reqType 4 naming an unknown package both give the same
        // taskState statusCode, so a missing appInfo is not treated as an error.
        JsonObject noAppInfo = Phone.json(phone.ask(23353, "{\"reqType\":4}"));
        assertEquals(4, noAppInfo.get("respType").getAsInt());
        assertEquals("192", noAppInfo.getAsJsonObject("taskState").get("statusCode").getAsString());
        JsonObject unknown = Phone.json(phone.ask(23353, "{\"reqType\":4,\"appInfo\":{\"packageName\":\"no.such.app\"}}"));
        assertEquals("192", unknown.getAsJsonObject("taskState").get("statusCode").getAsString());
    }

    @Test
    public void openAppLaunchesThePackageAndABadRequestLeavesTheServerUp() throws Exception {
        // Registers a launcher activity for the package, so the open-app request has something to
        // start.
        installLaunchable("com.example.launchable");
        // reqType 5 produces no reply line, so ask returns the empty string. The launch arrives
        // later, which is why passedOver is polled with until.
        assertEquals("", phone.ask(23353, "{\"reqType\":5,\"appInfo\":{\"packageName\":\"com.example.launchable\"}}"));
        phone.until("app opened from 23353", () -> phone.host.passedOver.size() == 1);

        // reqType 5 without appInfo and a garbage line must both return nothing. The reqType 2
        // request that follows is still answered, which shows the server survived both.
        assertEquals("", phone.ask(23353, "{\"reqType\":5}"));
        assertEquals("", phone.ask(23353, "garbage"));
        assertEquals(2, Phone.json(phone.ask(23353, "{\"reqType\":2}")).get("respType").getAsInt());

        // The same open request sent over the persistent port must launch the app as well,
        // bringing passedOver to two intents.
        Socket socket = phone.connect(23354);
        new PrintWriter(socket.getOutputStream(), true)
                .println("{\"reqType\":5,\"appInfo\":{\"packageName\":\"com.example.launchable\"}}");
        phone.until("app opened from 23354", () -> phone.host.passedOver.size() == 2);
        for (Intent launch : phone.host.passedOver) {
            assertEquals("com.example.launchable", launch.getComponent().getPackageName());
        }
        socket.close();
    }

    @Test
    public void stoppingTheServiceClosesItsPorts() throws Exception {
        // Connecting to each port and closing it right away shows that all four are listening
        // before the stop.
        for (int port : new int[] {23353, 23354, 4123, 3555}) {
            phone.connect(port).close();
        }
        app.stopService(new Intent(app, SocketService.class));
        // The host is handed on after stopService so the stop can take effect before the ports are
        // checked for closure.
        phone.host.handOn();
        Phone.awaitClosed(23353, 23354, 4123, 3555);
    }

    /**
     * Installs a package that has a MAIN/LAUNCHER activity named packageName + ".Main" in
     * Robolectric's shadow package manager, so a launch-intent lookup for that package finds it.
     */
    static void installLaunchable(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Collects the packageName of every appInfos entry, in order, for the contains checks.
     */
    private static java.util.List<String> names(JsonArray apps) {
        java.util.List<String> names = new java.util.ArrayList<>();
        apps.forEach(app -> names.add(app.getAsJsonObject().get("packageName").getAsString()));
        return names;
    }
}
