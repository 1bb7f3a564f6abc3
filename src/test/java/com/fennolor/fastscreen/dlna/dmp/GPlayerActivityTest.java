package com.fennolor.fastscreen.dlna.dmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.TvHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(String command, Intent intent) {
        app.sendBroadcast(intent.setAction("com.zxt.droiddlna.action.dmr").putExtra("executActionMsg", command));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsItsIntentsUriAndFollowsItsOwnBroadcasts() {
        String clip = app.getCacheDir() + "/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(60000, 0));
        GPlayerActivity player = new TvHost().open(GPlayerActivity.class, new Intent(app, GPlayerActivity.class)
                .putExtra("type", "video").putExtra("name", "clip").putExtra("playURI", clip));
        assertEquals("clip", ((TextView) player.findViewById(R.id.media_title)).getText().toString());
        assertTrue(player.isPlaying());

        send("com.zxt.droiddlna.action.pause", new Intent());
        assertFalse(player.isPlaying());
        send("com.zxt.droiddlna.action.seek", new Intent().putExtra("position", 30000));
        assertTrue(player.isPlaying());
        assertEquals(30000, player.getCurrentPosition());
    }
}
