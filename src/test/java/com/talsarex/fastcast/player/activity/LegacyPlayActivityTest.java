/*
 * Opens each legacy player, VideoPlayActivity and AudioPlayActivity, through TvHost on an Intent
 * carrying playURI and name, with Robolectric's ShadowMediaPlayer in place of a real decoder. A
 * test passes simulated time until the player says it plays, then checks that the renderer's
 * shared transport state also says PLAYING, so the report to the renderer is covered. Further
 * tests drive the back and volume keys and look at the progress timer and the music stream volume.
 */
package com.talsarex.fastcast.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.TextureView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.TvHost;
import com.talsarex.fastcast.dlna.action.imp.SystemReceiveMessageImp;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The legacy FastCast players open on an Intent with a URI, play it and report it to the renderer. */
@RunWith(RobolectricTestRunner.class)
public class LegacyPlayActivityTest {
    /**
     * Never fetched: intent registers media info for this exact data source, so the shadow player
     * prepares it without a connection.
     */
    private static final String URI = "http://127.0.0.1:8/media/clip.mp4";
    /**
     * Keeps every screen a test opens, which tearDown walks to destroy them.
     */
    private final TvHost host = new TvHost();

    /** No player's progress timer outlives its test: it would reach the renderer of the next one. */
    @After
    public void tearDown() {
        for (Activity screen : host.activities) {
            host.destroy(screen);
        }
    }

    /**
     * Reads the state from the renderer singleton the players report to, not from the player
     * itself.
     */
    private static String transportState() {
        return SystemReceiveMessageImp.SystemReceiveMessageDelegate.getInstance().getSystemReceiveMessage()
                .getTransportInfo().getCurrentTransportState().name();
    }

    private void awaitPlaying(IsPlaying player) throws Exception {
        // At most 250 steps of 20 ms, five seconds of simulated time, before the check below
        // fails.
        for (int i = 0; i < 250 && !player.get(); i++) {
            host.pass(Duration.ofMillis(20), true);
        }
        assertTrue(player.get());
        assertEquals("PLAYING", transportState());
    }

    /**
     * Lets the two unrelated player classes hand in their function_IsPlaying as a method
     * reference.
     */
    private interface IsPlaying {
        boolean get();
    }

    private Intent intent(Class<?> screen) {
        // A duration of 60 000 ms and no preparation delay, registered anew for each Intent so
        // every test has it whatever ran before.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URI), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("playURI", URI).putExtra("name", "Clip");
    }

    /** Opens the video screen, hands it its surface and waits until it plays. */
    private VideoPlayActivity playingVideo() throws Exception {
        VideoPlayActivity video = host.open(VideoPlayActivity.class, intent(VideoPlayActivity.class));
        TextureView surface = video.findViewById(R.id.gp_textureview);
        // Under Robolectric the TextureView creates no surface itself, so the available callback
        // is called by hand with a 1920×1080 surface.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        awaitPlaying(video::function_IsPlaying);
        return video;
    }

    @Test
    public void videoPlayActivityPlaysItsUri() throws Exception {
        playingVideo();
    }

    @Test
    public void audioPlayActivityPlaysItsUri() throws Exception {
        AudioPlayActivity audio = host.open(AudioPlayActivity.class, intent(AudioPlayActivity.class));
        awaitPlaying(audio::function_IsPlaying);
    }

    /**
     * Sends down, then up, through the decor view, so the key takes the window's dispatch path as
     * a remote key would, not a direct call to onKeyDown.
     */
    private static void press(Activity screen, int keyCode) {
        screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void backTwiceEndsTheProgressTimerOfBothPlayers() throws Exception {
        // Two backs and a destroy must leave timer null for the video player, and then again for
        // an audio player opened afresh.
        VideoPlayActivity video = playingVideo();
        press(video, KeyEvent.KEYCODE_BACK);
        press(video, KeyEvent.KEYCODE_BACK);
        host.destroy(video);
        assertNull(video.timer);

        AudioPlayActivity audio = host.open(AudioPlayActivity.class, intent(AudioPlayActivity.class));
        awaitPlaying(audio::function_IsPlaying);
        press(audio, KeyEvent.KEYCODE_BACK);
        press(audio, KeyEvent.KEYCODE_BACK);
        host.destroy(audio);
        assertNull(audio.timer);
    }

    /** The players take the volume keys themselves; a key they leave unconsumed the platform steps again. */
    @Test
    public void volumeKeyMovesOneStepInBothPlayers() throws Exception {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5 makes one step either way visible: up gives 6, and the later down brings
        // it back to 5, not 4.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        AudioPlayActivity audio = host.open(AudioPlayActivity.class, intent(AudioPlayActivity.class));
        // true means the player consumed the key; the pass lets any posted volume change run
        // before the stream is read.
        assertTrue(audio.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        host.pass(Duration.ofMillis(100), false);
        assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        VideoPlayActivity video = host.open(VideoPlayActivity.class, intent(VideoPlayActivity.class));
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(video.onKeyDown(down.getKeyCode(), down));
        // The up of the same key is delivered too, since a second step would show here as 4.
        video.onKeyUp(down.getKeyCode(), KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        host.pass(Duration.ofMillis(100), false);
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
