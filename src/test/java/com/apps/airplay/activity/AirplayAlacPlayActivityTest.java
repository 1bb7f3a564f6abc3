/*
 * Robolectric tests of the AirPlay audio screen. One test drives the RaopServer from a Sender: a
 * first message must start AirplayAlacPlayActivity, sent PCM bytes must reach an AudioTrack
 * unchanged, and closing the sender must finish the screen. The other checks that a home-key
 * broadcast finishes the screen and takes it off EventBus.
 */
package com.apps.airplay.activity;

import static com.apps.airplay.activity.Sender.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.apps.airplay.RaopServer;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AirplayAlacPlayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RaopServer server;

    @Before
    public void startServer() {
        RaopServer.initialize(app);
        server = RaopServer.getInstance();
        server.startServer("Living room");
    }

    @After
    public void stopServer() {
        server.stopServer();
        // Clears the singleton field by reflection so no instance carries into the next test.
        ReflectionHelpers.setStaticField(RaopServer.class, "sInstance", null);
    }

    @Test
    public void aMusicStreamOpensTheAudioScreenPlaysAndClosesWhenTheSenderEnds() throws Exception {
        List<byte[]> played = new CopyOnWriteArrayList<>();
        // Captures every buffer written to any shadowed AudioTrack.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        byte[] pcm = {1, 0, 2, 0, 3, 0, 4, 0};
        // try-with-resources closes the sender even when an assertion fails first.
        try (Sender sender = new Sender(server.getPort())) {
            sender.send('L', new byte[0]);
            // The server starts the screen; the test takes the intent it fired and builds the
            // activity from it.
            Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
            assertEquals(AirplayAlacPlayActivity.class.getName(), intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume.
            ActivityController<AirplayAlacPlayActivity> controller =
                    Robolectric.buildActivity(AirplayAlacPlayActivity.class, intent).setup();

            sender.send('P', 1, pcm);
            // The ternary turns false into null, the same no-result value getNextStartedActivity
            // gives above.
            await(() -> played.stream().anyMatch(data -> Arrays.equals(data, pcm)) ? true : null);
            sender.close();
            // Closing the connection alone must make the screen finish itself.
            await(() -> controller.get().isFinishing() ? true : null);
            // Runs the rest of the lifecycle so the activity's own teardown happens before the
            // server stops.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theHomeKeyClosesTheAudioScreenAndTakesItOffTheEventBus() {
        AirplayAlacPlayActivity activity = Robolectric.buildActivity(AirplayAlacPlayActivity.class).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // The broadcast is delivered on the main looper, so the looper is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
