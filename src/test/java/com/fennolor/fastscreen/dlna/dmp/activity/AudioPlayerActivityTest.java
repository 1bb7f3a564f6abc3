/*
 * Plays a local song in AudioPlayerActivity through TvHost and checks three things: it plays, the
 * player broadcast's PAUSE stops it, and a startCast event mentioning music is posted to the local
 * backend server that the rule runs. ApiClient.baseUrl is pointed at that server's port before the
 * screen opens.
 */
package com.fennolor.fastscreen.dlna.dmp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.TvHost;
import com.jalvivo.lipin.dlna.dmp.broadcast.ActionPlayerBroadcastReceiver;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import vendorbackend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {
    @Rule
    public BackendStandIn backend = new BackendStandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private final TvHost host = new TvHost();

    @After
    public void tearDown() {
        // Destroys every screen this host opened, so no player runs into the next test. destroy
        // skips screens that are already destroyed.
        for (Activity screen : host.activities) {
            host.destroy(screen);
        }
    }

    private void await(BooleanSupplier condition) throws Exception {
        // Uses a 10-second real-clock deadline. Each round lets 40 ms of looper time pass with
        // matching real sleeps, so the app's own threads and HTTP calls can keep up.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.pass(Duration.ofMillis(40), true);
        }
    }

    @Test
    public void playsTheCastReportsItAndFollowsTheRendererBroadcast() throws Exception {
        // Set before opening, so requests made while the screen starts go to the local server.
        ApiClient.baseUrl = "http://127.0.0.1:" + backend.server().port();
        String song = app.getCacheDir() + "/song.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioPlayerActivity audio = host.open(AudioPlayerActivity.class, new Intent(app, AudioPlayerActivity.class)
                .putExtra("type", "audio").putExtra("name", "song").putExtra("playURI", song).putExtra("source", "本地"));
        assertEquals("song", ((TextView) audio.findViewById(R.id.media_title)).getText().toString());
        await(audio::function_IsPlaying);

        app.sendBroadcast(new Intent(ActionPlayerBroadcastReceiver.ACTION)
                .putExtra(ActionPlayerBroadcastReceiver.EXTRA_COMMAND, ActionPlayerBroadcastReceiver.PAUSE));
        await(() -> !audio.function_IsPlaying());

        await(() -> !backend.server().recorded().isEmpty());
        // Only the first recorded request is checked. It must be the startCast post and must
        // mention music.
        String post = backend.server().recorded().get(0);
        assertTrue(post, post.contains("\"path\":\"/FastCastEvent/startCast\"") && post.contains("music"));
    }
}
