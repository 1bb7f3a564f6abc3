/*
 * Runs the AirPlay mirror screen under Robolectric against a real RaopServer listening on a local
 * port. Each test starts the server, then drives it either over a Sender socket or by calling its
 * callbacks directly, and checks how the activity responds. Video units go to a fake "video/avc"
 * decoder that records every input buffer in decoded, so a test can wait until a given unit has
 * been decoded. Surface creation and destruction are fired by hand through surface(). After each
 * test the server is stopped and its static singleton is reset.
 */
package com.apps.airplay.activity;

import static com.apps.airplay.activity.Sender.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.apps.airplay.R;
import com.apps.airplay.RaopServer;
import com.apps.airplay.player.VideoSurfaceView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AirplayMirrorActivityTest {
    /**
     * These units are sent in this order (SPS, PPS, then IDR), and the mirroring test waits until
     * IDR's exact bytes show up in decoded.
     */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, (byte) 0x95, (byte) 0xa8, 0x28, 0x0f, 0x64};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33, (byte) 0xff};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written from the codec callback and read through await's suppliers. A copy-on-write list
     * lets await stream over it while units are still being added.
     */
    private final List<byte[]> decoded = new CopyOnWriteArrayList<>();
    private RaopServer server;

    @Before
    public void startServer() {
        // Both buffers are 1024 bytes. The codec copies each input buffer into decoded and passes
        // it unchanged to the output.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            decoded.add(unit);
            out.put(unit);
        }));
        RaopServer.initialize(app);
        server = RaopServer.getInstance();
        server.startServer("Living room");
    }

    @After
    public void stopServer() {
        server.stopServer();
        // Resets RaopServer's static sInstance to null, so this stopped server's state does not
        // carry into the next test.
        ReflectionHelpers.setStaticField(RaopServer.class, "sInstance", null);
    }

    @Test
    public void mirrorsTheSenderUntilItEnds() throws Exception {
        try (Sender sender = new Sender(server.getPort())) {
            sender.send('M', new byte[0]);
            Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
            assertEquals(AirplayMirrorActivity.class.getName(), intent.getComponent().getClassName());
            assertArrayEquals(new byte[]{127, 0, 0, 1}, intent.getByteArrayExtra("remote_ip_byte_array"));
            ActivityController<AirplayMirrorActivity> controller =
                    Robolectric.buildActivity(AirplayMirrorActivity.class, intent).setup();
            // Gives the activity a surface before any size or video arrives.
            VideoSurfaceView view = surface(controller.get(), true);

            // The 'S' payload is two big-endian ints, width 1080 then height 1920, so this is a
            // portrait stream.
            sender.send('S', ByteBuffer.allocate(8).putInt(1080).putInt(1920).array());
            sender.send('V', 0, SPS);
            sender.send('V', 0, PPS);
            // Each unit goes out as an 8-byte pts followed by its bytes. The parameter sets carry
            // pts 0 and the IDR carries pts 40.
            sender.send('V', 40, IDR);
            await(() -> decoded.stream().anyMatch(unit -> Arrays.equals(unit, IDR)) ? true : null);
            int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
            // The view is expected to be screen height times 1080/1920 wide, truncated to int. For
            // example, an 800-pixel-high screen gives a width of 450, while the height stays
            // MATCH_PARENT.
            await(() -> view.getLayoutParams().width == (int) (1080f / 1920f * screenHeight) ? true : null);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);

            // Closing the socket ends the session, and the activity is expected to finish on its
            // own. The controller then takes it through the rest of its lifecycle.
            sender.close();
            await(() -> controller.get().isFinishing() ? true : null);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void dpadUpAndDownGoToTheSenderOverUdp() throws Exception {
        // Takes the sender's place on UDP port 10086 at loopback, where the activity is expected
        // to send key names as ASCII datagrams. The 5-second timeout makes receive throw instead
        // of hanging if nothing arrives.
        try (DatagramSocket phone = new DatagramSocket(10086, InetAddress.getLoopbackAddress())) {
            phone.setSoTimeout(5000);
            AirplayMirrorActivity activity = Robolectric.buildActivity(AirplayMirrorActivity.class, fromLoopback()).setup().get();
            // DPAD_UP must be reported as handled and must reach the sender as "up".
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
            assertEquals("up", receive(phone));
            activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            assertEquals("down", receive(phone));
        }
    }

    @Test
    public void backAfterTheFirstSecondsOffersAnExitDialogThatClosesTheMirror() {
        ActivityController<AirplayMirrorActivity> controller =
                Robolectric.buildActivity(AirplayMirrorActivity.class, fromLoopback()).setup();
        AirplayMirrorActivity activity = controller.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A back press right after opening shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Setting the activity's own count field to 4 moves it past the window in which back is
        // ignored, so the next press shows the exit dialog.
        activity.count = 4;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking the positive button is expected to dismiss the dialog and finish the activity.
        dialog.findViewById(R.id.airplay_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aUserStopWithQueuedPacketsStopsTheDecoderSoTheNextSurfaceGetsItsOwn() {
        ActivityController<AirplayMirrorActivity> controller =
                Robolectric.buildActivity(AirplayMirrorActivity.class, fromLoopback()).setup();
        VideoSurfaceView view = surface(controller.get(), true);
        // A size and one SPS unit are queued, and the surface is then destroyed while they are
        // pending.
        server.onRecvVideoSizeChangeData(1920, 1080);
        server.onRecvVideoData(SPS, 7, 0, 0);
        surface(controller.get(), false);

        // After a new surface, a new size must still reach the view. This shows the earlier
        // decoder was stopped rather than left holding the old surface.
        surface(controller.get(), true);
        server.onRecvVideoSizeChangeData(1080, 1920);
        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        // Same width rule as in mirrorsTheSenderUntilItEnds, applied to the 1080x1920 size sent
        // after the new surface.
        assertEquals((int) (1080f / 1920f * screenHeight), view.getLayoutParams().width);
        controller.pause().stop().destroy();
    }

    @Test
    public void aSenderMirroringWhileTheAppIsInTheBackgroundGetsAToastAndTheServerGoesOn() throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED makes the app look like it is in the background when 'M' arrives.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        AudioManager audio = app.getSystemService(AudioManager.class);
        try (Sender sender = new Sender(server.getPort())) {
            sender.send('M', new byte[0]);
            // 'G' carries the volume as ASCII text. "-10" is expected to set STREAM_MUSIC to 10,
            // and waiting for that gives the server time to handle the earlier 'M' too.
            sender.send('G', "-10");
            await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 10 ? true : null);
            // Runs the main-looper work that posts the toast.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Please ensure that the FastCast app is running in the foreground!", ShadowToast.getTextOfLatestToast());
            // In the background no mirror screen is started, yet the server keeps going.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void eachMirrorScreenEndsItsOwnPingToTheSender() throws Exception {
        // Records the ping children that already exist, so the counts below include only those
        // this test's screens start: one per open screen, and none after both are destroyed.
        Set<Long> old = newPings(Collections.emptySet());
        ActivityController<AirplayMirrorActivity> first =
                Robolectric.buildActivity(AirplayMirrorActivity.class, fromLoopback()).setup();
        await(() -> newPings(old).size() == 1 ? true : null);
        ActivityController<AirplayMirrorActivity> second =
                Robolectric.buildActivity(AirplayMirrorActivity.class, fromLoopback()).setup();
        await(() -> newPings(old).size() == 2 ? true : null);
        first.pause().stop().destroy();
        second.pause().stop().destroy();
        await(() -> newPings(old).isEmpty() ? true : null);
    }

    private static Set<Long> newPings(Set<Long> old) {
        // Keeps child processes of this JVM whose command ends in "ping" and whose pid is not in
        // old. A process whose command cannot be read counts as no ping.
        return ProcessHandle.current().children().filter(p -> !old.contains(p.pid()))
                .filter(p -> p.info().command().orElse("").endsWith("ping"))
                .map(ProcessHandle::pid).collect(Collectors.toSet());
    }

    private static Intent fromLoopback() {
        return new Intent().putExtra("remote_ip_byte_array", new byte[]{127, 0, 0, 1});
    }

    private static String receive(DatagramSocket socket) throws IOException {
        // 64 bytes is enough for the key names. A longer datagram would be cut, and getLength
        // keeps only the received part.
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
    }

    /** creates (or destroys) the view's surface through the callbacks it registered */
    private static VideoSurfaceView surface(AirplayMirrorActivity activity, boolean created) {
        // Takes the content frame's first child as the VideoSurfaceView. The cast fails if the
        // layout puts anything else first.
        VideoSurfaceView view = (VideoSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = view.getHolder();
        // Runs every callback registered on the fake holder, so all of the activity's and view's
        // surface handlers see the change.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) callback.surfaceCreated(holder);
            else callback.surfaceDestroyed(holder);
        }
        return view;
    }
}
