/*
 * Runs PlayerActivity, the ExoPlayer screen, on a real WAV file written to the cache directory
 * instead of registered shadow media info. A test opens the screen through TvHost and hands its
 * TextureView a surface by calling the listener directly. It waits until the total time and the
 * play button show playback, then drives the DPAD, the seek bar and the renderer broadcast,
 * reading positions from the private player field. A file that is never written covers the failure
 * path, which finishes the screen with the network tip toast.
 */
package com.fennolor.fastscreen.dlna.dmp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.TextureView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.TvHost;
import com.jalvivo.lipin.dlna.dmp.broadcast.ActionPlayerBroadcastReceiver;
import com.jalvivo.lipin.dlna.dmp.player.ExoPlayerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The ExoPlayer screen on a WAV file made here. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TvHost host = new TvHost();

    /** A silent 8 kHz 8-bit mono WAV of the given length. */
    static File wav(File dir, String name, int seconds) throws IOException {
        // One byte per sample at 8000 samples a second, so 20 seconds gives 160000 data bytes.
        int data = 8000 * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The standard 44-byte little-endian RIFF header. It holds the chunk size 36 + data, a
        // 16-byte PCM format chunk (format 1, one channel, 8000 Hz, byte rate 8000, block align 1,
        // 8 bits), then the data chunk size.
        header.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(data);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            byte[] silence = new byte[data];
            // 128 is the midpoint of unsigned 8-bit PCM, which is silence.
            java.util.Arrays.fill(silence, (byte) 128);
            out.write(silence);
        }
        return file;
    }

    @After
    public void tearDown() {
        for (Activity screen : host.activities) {
            host.destroy(screen);
        }
    }

    private void await(BooleanSupplier condition) throws Exception {
        // Uses a 15-second deadline. pass runs one 20 ms looper step with only a 1 ms sleep, and
        // the extra 5 ms sleep gives the player's threads time between rounds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.pass(Duration.ofMillis(20), false);
            Thread.sleep(5);
        }
    }

    private PlayerActivity open(String uri) {
        PlayerActivity player = host.open(PlayerActivity.class, new Intent(app, PlayerActivity.class)
                .putExtra("type", "video").putExtra("name", "clip").putExtra("playURI", uri).putExtra("source", "本地"));
        TextureView surface = (TextureView) player.findViewById(R.id.exolayer_textureview);
        // Calls the listener directly with a 1920x1080 size, since nothing else makes the texture
        // available here.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        return player;
    }

    private int button(PlayerActivity player) {
        // Returns the drawable resource the play button's background was created from, which tells
        // play apart from pause.
        return shadowOf(player.findViewById(R.id.play).getBackground()).getCreatedFromResId();
    }

    @Test
    public void playsSeeksBackOnTheDpadAndStopsOnTheRendererBroadcast() throws Exception {
        String clip = Uri.fromFile(wav(app.getCacheDir(), "clip.wav", 20)).toString();
        PlayerActivity player = open(clip);
        TextView total = (TextView) player.findViewById(R.id.totle_time);
        // A 20-second file shows a total of 00:20, and button_pause means playback is running.
        await(() -> "00:20".equals(total.getText().toString()) && button(player) == R.drawable.button_pause);

        ExoPlayerImpl exo = ReflectionHelpers.getField(player, "player");
        long now = exo.getCurrentPosition();
        player.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        // DPAD_LEFT jumps back 15 s, floored at 0. For example, 4000 ms becomes 0 and 18000 ms
        // becomes 3000 ms, and playback keeps going.
        assertEquals(Math.max(0, now - 15000), exo.getCurrentPosition());
        assertEquals(R.drawable.button_pause, button(player));

        SeekBar bar = (SeekBar) player.findViewById(R.id.seekBar_progress);
        // With the SeekBar's default max of 100, 50 is half of the 20000 ms file, which is 10000
        // ms.
        bar.setProgress(50);
        // The seek is expected when tracking stops, so the private listener is called directly.
        ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(player, "seekBarChangeListener").onStopTrackingTouch(bar);
        assertEquals(10000, exo.getCurrentPosition());

        app.sendBroadcast(new Intent(ActionPlayerBroadcastReceiver.ACTION)
                .putExtra(ActionPlayerBroadcastReceiver.EXTRA_COMMAND, ActionPlayerBroadcastReceiver.STOP));
        await(player::isFinishing);
    }

    @Test
    public void sourceThatNeverLoadsClosesTheScreen() throws Exception {
        // gone.wav is never written, so the source cannot load.
        PlayerActivity player = open(Uri.fromFile(new File(app.getCacheDir(), "gone.wav")).toString());
        await(player::isFinishing);
        assertEquals(app.getString(R.string.network_connect_tip), ShadowToast.getTextOfLatestToast());
    }
}
