/*
 * Drives the remote-control server on port 4123 with one XML action per line and checks the effect
 * of each in the app. Keys injected through InputStandIn reach the focused view. A move followed
 * by a mouse-left click becomes a touch at the moved-to point. The app list comes back as JSON,
 * with icons read from a folder named by a system property. Start-app launches a package. A
 * SocketService and a connection are set up before each test and torn down after, and the property
 * is cleared.
 */
package com.fennolor.fastscreen.tv.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.appdownload.APKDownloadActivity;
import com.fennolor.fastscreen.tv.appdownload.DownloadManagerStandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {InputStandIn.class, DownloadManagerStandIn.class})
public class RemoteControlTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Phone phone = new Phone();
    private Application app;
    private Socket socket;
    private PrintWriter remote;

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        phone.startSocketService();
        // connect retries until the remote server listens.
        socket = phone.connect(4123);
        remote = new PrintWriter(socket.getOutputStream(), true);
    }

    @After
    public void stop() throws Exception {
        // Closes the phone's connection before stopping the services, and clears the folder
        // property so it cannot reach the next test.
        socket.close();
        phone.stopServices();
        System.clearProperty(RemoteServerSocketThread.APP_DATA_DIR);
    }

    @Test
    public void eachKeyLineInjectsItsKeyOnce() throws Exception {
        APKDownloadActivity screen = Robolectric.buildActivity(APKDownloadActivity.class).setup().get();
        List<Integer> keys = new ArrayList<>();
        View title = screen.findViewById(R.id.tv_apk1);
        // The title is made focusable and focused so that injected keys are delivered to it and
        // its listener sees them.
        title.setFocusableInTouchMode(true);
        title.requestFocus();
        // Records only key-down codes and returns false, so each key goes on to the screen, which
        // lets Back finish it.
        title.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keys.add(keyCode);
            }
            return false;
        });
        remote.println(key("TR_KEY_DOWN"));
        // A move between the keys must inject no key, so the list holds exactly DPAD_DOWN then
        // BACK.
        remote.println("<action name=\"setEventMoveAction\" eventAction=\"TR_MOVE\" x=\"5\" y=\"5\"/>");
        remote.println(key("TR_KEY_BACK"));
        phone.until("Back closes the screen", screen::isFinishing);
        assertEquals(List.of(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_BACK), keys);
    }

    @Test
    public void theServerClosesAConnectionThePhoneLeaves() throws Exception {
        // Half-closes only the phone's output, so the read below shows whether the server closes
        // its side in turn. A result of -1 means end of stream, and a timeout fails the test after
        // 10 s.
        socket.shutdownOutput();
        socket.setSoTimeout(10_000);
        assertEquals(-1, socket.getInputStream().read());
    }

    @Test
    public void mouseClickTouchesWhereTheMouseMoved() throws Exception {
        APKDownloadActivity screen = Robolectric.buildActivity(APKDownloadActivity.class).setup().get();
        View list = screen.findViewById(R.id.listview);
        int[] at = new int[2];
        // Screen coordinates of the list's top-left corner, so the move can aim inside it, for
        // example 10 right and 20 down.
        list.getLocationOnScreen(at);
        List<float[]> touches = new ArrayList<>();
        list.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touches.add(new float[] {event.getRawX(), event.getRawY()});
            }
            // Returning true consumes the touch.
            return true;
        });
        remote.println("<action name=\"setEventMoveAction\" eventAction=\"TR_MOVE\" x=\"" + (at[0] + 10)
                + "\" y=\"" + (at[1] + 20) + "\"/>");
        remote.println(key("TR_KEY_MOUSELEFT"));
        phone.until("a touch on the list", () -> !touches.isEmpty());
        // Raw coordinates are compared within half a pixel, since the move is sent as whole
        // numbers.
        assertEquals(at[0] + 10, touches.get(0)[0], 0.5);
        assertEquals(at[1] + 20, touches.get(0)[1], 0.5);
    }

    @Test
    public void appListComesWithIconsFromTheAppDataFolder() throws Exception {
        File appData = folder.newFolder("appdata");
        // data.json lists one app, whose icon file a.png sits in the same folder.
        Files.write(new File(appData, "data.json").toPath(),
                "{\"data\":[{\"pkgName\":\"com.example.a\",\"icon\":\"a.png\"}]}".getBytes(StandardCharsets.UTF_8));
        try (FileOutputStream out = new FileOutputStream(new File(appData, "a.png"))) {
            // A real PNG, 300 by 150 pixels, encoded through Robolectric's Bitmap.
            Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set only after the files exist, under the server's own property name.
        System.setProperty(RemoteServerSocketThread.APP_DATA_DIR, appData.getPath());
        remote.println(key("TR_KEY_GET_APP"));
        socket.setSoTimeout(10_000);
        // The connection stays open, so the reply is parsed as one JSON value straight from the
        // socket rather than read to end of stream.
        JsonObject app = JsonParser.parseReader(new JsonReader(Phone.reader(socket)))
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("com.example.a", app.get("pkgName").getAsString());
        assertTrue(app.get("icon").getAsString().startsWith("89504E47"));
    }

    @Test
    public void startAppLaunchesThePackage() throws Exception {
        // Installs a launchable package through SocketServiceTest's helper before asking to start
        // it.
        SocketServiceTest.installLaunchable("com.example.launchable");
        remote.println("<action name=\"setKey\" eventAction=\"TR_DOWN\" keyCode=\"TR_KEY_START_APP\""
                + " pkgName=\"com.example.launchable\"/>");
        // The launch shows up as the first intent the host records passing over.
        phone.until("the app started", () -> !phone.host.passedOver.isEmpty());
        assertEquals("com.example.launchable", phone.host.passedOver.get(0).getComponent().getPackageName());
    }

    private static String key(String key) {
        // A key-down action for the named key code, sent one per line.
        return "<action name=\"setKey\" eventAction=\"TR_DOWN\" keyCode=\"" + key + "\"/>";
    }
}
