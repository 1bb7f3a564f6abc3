/*
 * Tests VideoPlayerActivity on Robolectric's shadow media player through TvHost, recording what it
 * reports to a static MediaListener as strings in reports. One test plays a one-minute cast,
 * pauses it by broadcast, resumes it with DPAD_CENTER, then hands a 2-second cast to the same
 * instance and waits for its end report. Destroying the screen must then bring its media player to
 * END. The other test casts a file that was never created and expects an error report and the
 * media player error toast.
 */
package com.fennolor.fastscreen.dlna.dmp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.TextureView;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.TvHost;
import com.jalvivo.lipin.dlna.dmp.broadcast.ActionPlayerBroadcastReceiver;
import com.jalvivo.lipin.dlna.dmr.action.MediaListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TvHost host = new TvHost();
    /** What the screen reports, as the renderer's listener would get it. */
    private final List<String> reports = new ArrayList<>();

    /**
     * Only start, pause, stop, end and error are recorded, and position and duration updates are
     * ignored. This keeps reports to state changes in the order they happened.
     */
    private final MediaListener listener = new MediaListener() {
        public void start() { reports.add("start"); }
        public void pause() { reports.add("pause"); }
        public void stop() { reports.add("stop"); }
        public void endOfMedia() { reports.add("end"); }
        public void positionChanged(int position) { }
        public void durationChanged(int duration) { }
        public void playError() { reports.add("error"); }
    };

    static Intent cast(String uri, String name) {
        // Every cast is a video with the same source extra; only the URI and the name differ.
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("type", "video").putExtra("name", name).putExtra("playURI", uri).putExtra("source", "本地");
    }

    @After
    public void tearDown() {
        for (Activity screen : host.activities) {
            host.destroy(screen);
        }
    }

    /**
     * Uses a 10-second real-clock deadline, with 40 ms of looper time and matching real sleeps per
     * round.
     */
    private void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.pass(Duration.ofMillis(40), true);
        }
    }

    private VideoPlayerActivity open(String uri) {
        // Set on the class before opening, so reports from the screen's first start are recorded.
        VideoPlayerActivity.setMediaListener(listener);
        VideoPlayerActivity video = host.open(VideoPlayerActivity.class, cast(uri, "first"));
        TextureView surface = (TextureView) video.findViewById(R.id.gp_textureview);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        return video;
    }

    @Test
    public void playsTheCastFollowsCommandsAndKeysAndTakesTheNextCast() throws Exception {
        String first = app.getCacheDir() + "/first.mp4";
        String second = app.getCacheDir() + "/second.mp4";
        // The first clip runs 60 s. The second runs 2 s, so its end arrives well within await's 10
        // s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(2000, 0));
        VideoPlayerActivity video = open(first);
        await(video::function_IsPlaying);
        // After playback starts, the latest report must be start.
        assertEquals("start", reports.get(reports.size() - 1));

        app.sendBroadcast(new Intent(ActionPlayerBroadcastReceiver.ACTION)
                .putExtra(ActionPlayerBroadcastReceiver.EXTRA_COMMAND, ActionPlayerBroadcastReceiver.PAUSE));
        await(() -> !video.function_IsPlaying());
        // DPAD_CENTER on key up must resume the paused player at once.
        video.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(video.function_IsPlaying());

        // A second cast must go to the same instance, which takes the new name as its title.
        assertSame(video, host.open(VideoPlayerActivity.class, cast(second, "second")));
        assertEquals("second", ((TextView) video.findViewById(R.id.media_title)).getText().toString());
        await(() -> reports.contains("end"));
        assertFalse(video.function_IsPlaying());

        // Kept before destroy because the shadow player is checked after the screen is gone. END
        // is the state after release.
        MediaPlayer media = video.player.getPlayer();
        host.destroy(video);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }

    @Test
    public void unplayableCastTakesTheErrorPath() throws Exception {
        // missing.mp4 is never created, so setting it as the source fails.
        VideoPlayerActivity video = open(app.getCacheDir() + "/missing.mp4");
        // The toast and the error report can arrive at different looper steps, so both are awaited
        // together.
        await(() -> reports.contains("error") && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.tip_media_player_error), ShadowToast.getTextOfLatestToast());
        assertFalse(video.function_IsPlaying());
    }
}
