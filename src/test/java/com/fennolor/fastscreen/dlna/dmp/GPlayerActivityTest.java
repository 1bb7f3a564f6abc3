/*
 * Drives GPlayerActivity through TvHost on Robolectric's shadow media player. Commands are sent as
 * broadcasts with action com.zxt.droiddlna.action.dmr and the command in executActionMsg. Each
 * test registers media info for its source, opens the player with type, name and playURI extras,
 * and checks playing state, position or layout after idling the main looper.
 */
package com.fennolor.fastscreen.dlna.dmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.TvHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(String command, Intent intent) {
        app.sendBroadcast(intent.setAction("com.zxt.droiddlna.action.dmr").putExtra("executActionMsg", command));
        // Idling delivers the broadcast to its receiver on the main looper before the caller
        // checks the player.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsItsIntentsUriAndFollowsItsOwnBroadcasts() {
        String clip = app.getCacheDir() + "/clip.mp4";
        // Registers a one-minute clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(60000, 0));
        GPlayerActivity player = new TvHost().open(GPlayerActivity.class, new Intent(app, GPlayerActivity.class)
                .putExtra("type", "video").putExtra("name", "clip").putExtra("playURI", clip));
        assertEquals("clip", ((TextView) player.findViewById(R.id.media_title)).getText().toString());
        assertTrue(player.isPlaying());

        send("com.zxt.droiddlna.action.pause", new Intent());
        assertFalse(player.isPlaying());
        // Seeking to 30000 ms is also expected to resume playback, as the next assertion shows.
        send("com.zxt.droiddlna.action.seek", new Intent().putExtra("position", 30000));
        assertTrue(player.isPlaying());
        assertEquals(30000, player.getCurrentPosition());
    }

    private GPlayerActivity open(TvHost host, String type, String uri) {
        // Registers a 60-second source with a 3000 ms preparation delay, so a test can tell
        // whether opening waits for prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60000, 3000));
        return host.open(GPlayerActivity.class, new Intent(app, GPlayerActivity.class)
                .putExtra("type", type).putExtra("name", type).putExtra("playURI", uri));
    }

    @Test
    public void streamPreparesWithoutHoldingTheScreenAndPlaysOnceReady() {
        long opened = SystemClock.uptimeMillis();
        GPlayerActivity player = open(new TvHost(), "video", "http://127.0.0.1:8/live.mp4");
        // Opening must return before the 3-second preparation delay has elapsed.
        assertTrue(SystemClock.uptimeMillis() - opened < 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.isPlaying());
    }

    @Test
    public void screenOpenedForMusicTakesAVideo() {
        TvHost host = new TvHost();
        GPlayerActivity player = open(host, "audio", "http://127.0.0.1:8/song.mp3");
        // A video cast sent to the open audio screen must come back as the same instance, which
        // then holds the video surface.
        assertEquals(player, open(host, "video", "http://127.0.0.1:8/clip.mp4"));
        assertNotNull(player.findViewById(R.id.gplayer_surfaceview));
        send("com.zxt.droiddlna.action.play", new Intent());
        // Ten seconds of looper time covers the 3000 ms preparation delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(player.isPlaying());
    }
}
