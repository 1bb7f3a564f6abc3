/*
 * Checks AVTransportService's rules without a network: how a cast URI and its metadata pick a
 * media type, how player state reported to the renderer turns into transport actions, state,
 * position and duration, and how an incoming cast treats the app's screens. The service and the
 * renderer singleton are joined through the shared receive-message delegate, so player reports
 * reach this service's LastChange as they do in the app.
 */
package com.talsarex.fastcast.dlna.support.avtransport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.fastscreen.tv.TvHost;
import com.talsarex.fastcast.dlna.action.MediaType;
import com.talsarex.fastcast.dlna.action.imp.SystemReceiveMessageImp;
import com.talsarex.fastcast.dlna.dmr.MediaState;
import com.talsarex.fastcast.dlna.dmr.imp.DLNAInterfaceImp;
import com.talsarex.fastcast.player.activity.ImageDisplayActivity;
import com.talsarex.fastcast.player.activity.event.ExitEvent;
import com.talsarex.fastcast.player.message.ReceiveMessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.model.TransportAction;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The rules the FastCast AVTransport rests on, without the network. */
@RunWith(RobolectricTestRunner.class)
public class AVTransportServiceTest {

    @Test
    public void mediaTypeComesFromItemMarkerThenDidlClassThenFileName() {
        assertEquals(MediaType.IMAGE, AVTransportService.mediaTypeOf("http://h/image-item-3", ""));
        // The item marker wins over the extension: audio-item with .mp4 gives AUDIO, and
        // video-item with .mp3 gives VIDEO.
        assertEquals(MediaType.AUDIO, AVTransportService.mediaTypeOf("http://h/audio-item-3.mp4", null));
        assertEquals(MediaType.VIDEO, AVTransportService.mediaTypeOf("http://h/video-item-3.mp3", ""));
        // With no marker and no known extension, the upnp:class element of DIDL metadata decides.
        assertEquals(MediaType.AUDIO, AVTransportService.mediaTypeOf("http://h/s",
                "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"));
        // A query string after the extension does not hide it, and plain-text metadata such as
        // "Song" is passed over for the file name.
        assertEquals(MediaType.IMAGE, AVTransportService.mediaTypeOf("http://h/p.jpg?x=1", null));
        assertEquals(MediaType.AUDIO, AVTransportService.mediaTypeOf("file:///sdcard/a.mp3", "Song"));
        // An HLS playlist counts as video.
        assertEquals(MediaType.VIDEO, AVTransportService.mediaTypeOf("http://h/live.m3u8", ""));
    }

    @Test
    public void playerStateSetsTransportActionsAndLateProgressIsDropped() throws Exception {
        AVTransportService service = new AVTransportService(null);
        UnsignedIntegerFourBytes id = new UnsignedIntegerFourBytes(0);
        DLNAInterfaceImp renderer = (DLNAInterfaceImp) DLNAInterfaceImp.getInstance(RuntimeEnvironment.getApplication());
        // Without this wiring the renderer's state changes would go to whatever LastChange the
        // delegate already held, not to this service's.
        SystemReceiveMessageImp.SystemReceiveMessageDelegate.getInstance().getSystemReceiveMessage()
                .setLastChange(service.getLastChange());

        // Playing offers Stop, Pause and Seek in that order; paused, it offers only Stop.
        renderer.syncMediaPlayState(MediaState.START);
        assertArrayEquals(new TransportAction[]{TransportAction.Stop, TransportAction.Pause, TransportAction.Seek},
                service.getCurrentTransportActions(id));
        renderer.syncMediaPlayState(MediaState.PAUSE);
        assertArrayEquals(new TransportAction[]{TransportAction.Stop}, service.getCurrentTransportActions(id));
        assertEquals("PAUSED_PLAYBACK", service.getTransportInfo(id).getCurrentTransportState().name());

        // Times are cut to whole seconds: 65 900 ms shows as 00:01:05, not 00:01:06, and 125 000
        // ms as 00:02:05.
        renderer.updatePlayProgress(65_900, 125_000);
        assertEquals("00:01:05", service.getPositionInfo(id).getRelTime());
        assertEquals("00:02:05", service.getMediaInfo(id).getMediaDuration());
        // A position of 130 s, past the 125 s duration, is dropped, so the last position of
        // 00:01:05 stays.
        renderer.updatePlayProgress(130_000, 125_000);
        assertEquals("00:01:05", service.getPositionInfo(id).getRelTime());
    }

    /**
     * Records the type of each ExitEvent in arrival order; the class and method are public so that
     * EventBus can find and call the subscriber.
     */
    public static class Exits {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onExit(ExitEvent event) {
            types.add(event.getType());
        }
    }

    @Test
    public void castIsDroppedWhileNoScreenIsStartedAndClosesAScreenOfAnotherKind() throws Exception {
        TvHost host = new TvHost();
        Exits exits = new Exits();
        EventBus.getDefault().register(exits);
        ReceiveMessageEvent receiver = new ReceiveMessageEvent(RuntimeEnvironment.getApplication());
        try {
            // While no player or image screen has been started, a video cast opens nothing.
            receiver.receivePlayURIMessage(MediaType.VIDEO, "http://h/v.mp4", "");
            assertNull("nothing opens from the background", Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity());

            // Once an image screen is open, a video cast posts exactly one ExitEvent, of type 1,
            // and the image screen finishes.
            Activity image = host.open(ImageDisplayActivity.class, new Intent().putExtra("playURI", "http://h/p.png"));
            receiver.receivePlayURIMessage(MediaType.VIDEO, "http://h/v.mp4", "");
            assertEquals(List.of(1), exits.types);
            assertTrue(image.isFinishing());
        } finally {
            // Unregistered even on failure, so the default bus does not keep delivering to this
            // recorder in later tests.
            EventBus.getDefault().unregister(exits);
        }
    }
}
