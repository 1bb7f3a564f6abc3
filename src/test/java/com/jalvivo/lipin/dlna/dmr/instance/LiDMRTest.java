/*
 * setUp releases any LiDMR left from an earlier test, binds a fresh one and waits for its
 * dmrServer. It then starts a jUPnP control point and finds the renderer through an SSDP search
 * for its UDN. Each test invokes UPnP actions through call, which runs them on another thread
 * while the host's main looper is advanced. The tests check both the action outputs and the
 * screens the host opened. tearDown shuts the control point down, unbinds the renderer and
 * destroys every open screen, so no player carries over into the next test.
 */
package com.jalvivo.lipin.dlna.dmr.instance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.TextureView;
import android.widget.TextView;

import com.fennolor.fastscreen.dlna.dmp.activity.AudioPlayerActivity;
import com.fennolor.fastscreen.dlna.dmp.activity.VideoPlayerActivity;
import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.TvHost;
import com.fennolor.fastscreen.tv.activity.show.DisplayImageActivity;

import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.header.UDNHeader;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The renderer that the launcher binds, seen by a jUPnP control point on this machine (loopback):
 * casts open the screen of their media type, the transport commands reach the open player and its
 * state comes back in the AVTransport queries.
 */
@RunWith(RobolectricTestRunner.class)
public class LiDMRTest {
    private static final String VIDEO = "file:///tv/media/video-item-7.mp4";

    private final Application app = RuntimeEnvironment.getApplication();
    private final TvHost host = new TvHost();
    private LiDMR dmr;
    private UpnpService controlPoint;
    private RemoteDevice renderer;

    @Before
    public void setUp() throws Exception {
        LiDMR.getInstance(app).release(); // one an earlier test's launcher bound, on its own app
        dmr = LiDMR.getInstance(app);
        dmr.bind();
        // Binding finishes asynchronously, and the UDN read below needs dmrServer to exist.
        await(() -> dmr.dmrServer != null);

        controlPoint = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration());
        controlPoint.startup();
        BlockingQueue<RemoteDevice> found = new LinkedBlockingQueue<>();
        String udn = dmr.dmrServer.getUdn().getIdentifierString();
        // The listener is added before the search so the answer cannot be missed. Only the device
        // carrying this renderer's UDN is queued; any other device on the network is ignored.
        controlPoint.getRegistry().addListener(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
                if (device.getIdentity().getUdn().getIdentifierString().equals(udn)) {
                    found.add(device);
                }
            }
        });
        controlPoint.getControlPoint().search(new UDNHeader(dmr.dmrServer.getUdn()));
        // Waits up to 30 seconds for the search answer; a null result fails setup with the
        // message.
        renderer = found.poll(30, TimeUnit.SECONDS);
        assertNotNull("renderer not found over SSDP", renderer);
    }

    @After
    public void tearDown() throws Exception {
        if (controlPoint != null) {
            controlPoint.shutdown();
        }
        dmr.unbind();
        for (Activity screen : host.activities) {
            host.destroy(screen);
        }
        // Passing 100 ms after the destroys lets their callbacks run before the next test starts.
        host.pass(Duration.ofMillis(100), false);
    }

    /**
     * Polls with a 20-second deadline and turns the host's looper 40 ms at a time between checks.
     * Plain sleeping would not do, because work posted to the main looper runs only while the host
     * passes time.
     */
    private void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.pass(Duration.ofMillis(40), true);
        }
    }

    /** Runs the action on the control point while the TV's main looper turns. */
    private ActionInvocation<RemoteService> call(String service, String action, String... inputs) throws Exception {
        RemoteService remote = renderer.findService(new UDAServiceId(service));
        ActionInvocation<RemoteService> invocation = new ActionInvocation<>(remote.getAction(action));
        // InstanceID is set to 0 only for actions that declare it. The remaining inputs are
        // name/value pairs; for example ("Unit", "REL_TIME", "Target", "00:00:30") sets two
        // arguments.
        if (remote.getAction(action).getInputArgument("InstanceID") != null) {
            invocation.setInput("InstanceID", "0");
        }
        for (int i = 0; i < inputs.length; i += 2) {
            invocation.setInput(inputs[i], inputs[i + 1]);
        }
        // ActionCallback.Default performs the invocation synchronously on its own thread. The test
        // thread keeps turning the looper until that thread ends, then passes 100 ms more so the
        // action's UI effects settle.
        Thread thread = new Thread(new ActionCallback.Default(invocation, controlPoint.getControlPoint()));
        thread.start();
        await(() -> !thread.isAlive());
        host.pass(Duration.ofMillis(100), false);
        return invocation;
    }

    private String out(ActionInvocation<RemoteService> invocation, String name) {
        // Fails the test if the action reported a failure, otherwise returns the named output as
        // text.
        assertNull(invocation.getFailure());
        return invocation.getOutput(name).toString();
    }

    private String transportState() throws Exception {
        return out(call("AVTransport", "GetTransportInfo"), "CurrentTransportState");
    }

    @Test
    public void videoCastPlaysAndFollowsTheControlPoint() throws Exception {
        String sink = out(call("ConnectionManager", "GetProtocolInfo"), "Sink");
        // The sink list must include both the first and the last MIME types, and no entry may have
        // lost the leading letter of "image/".
        assertTrue(sink, sink.contains("image/ief") && sink.contains("video/x-motion-jpeg") && !sink.contains(":mage/"));

        // Registers a 60,000 ms media entry for the URL so Robolectric's media player can prepare
        // it. That length is later reported as 00:01:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        assertNull(call("AVTransport", "SetAVTransportURI", "CurrentURI", VIDEO, "CurrentURIMetaData", "").getFailure());
        assertNull(call("AVTransport", "Play", "Speed", "1").getFailure());
        VideoPlayerActivity video = VideoPlayerActivity.getInstance();
        assertNotNull(video);
        assertEquals(VIDEO, video.getIntent().getStringExtra("playURI"));
        TextureView surface = (TextureView) video.findViewById(R.id.gp_textureview);
        // Fires the texture-available callback directly with a 1920x1080 surface; PLAYING is
        // awaited only after that.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        await(() -> "PLAYING".equals(call0()));

        assertNull(call("AVTransport", "Pause").getFailure());
        assertEquals("PAUSED_PLAYBACK", transportState());

        assertNull(call("AVTransport", "Seek", "Unit", "REL_TIME", "Target", "00:00:30").getFailure());
        // A relative seek to 30 seconds is reported straight back as RelTime, after which the
        // transport returns to PLAYING.
        assertEquals("00:00:30", out(call("AVTransport", "GetPositionInfo"), "RelTime"));
        await(() -> "PLAYING".equals(call0()));
        // TrackDuration reads 00:00:00 until the player knows the length, so it is polled before
        // being compared with the registered 60,000 ms.
        await(() -> !"00:00:00".equals(out0("TrackDuration")));
        assertEquals("00:01:00", out0("TrackDuration"));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertNull(call("RenderingControl", "SetVolume", "Channel", "Master", "DesiredVolume", "40").getFailure());
        // Volume 40 of 100 is mapped onto the music stream's scale; with a maximum of 15 that
        // would be round(0.4 * 15) = 6.
        assertEquals(Math.round(0.4 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        assertNull(call("AVTransport", "Stop").getFailure());
        assertEquals("STOPPED", transportState());
        assertFalse(video.function_IsPlaying());
    }

    /**
     * Builds minimal DIDL-Lite metadata with a single item whose upnp:class decides which screen
     * opens. The title is inserted unescaped, so callers must pass XML entities themselves.
     */
    private static String didl(String title, String upnpClass, String url) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"1\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>" + title + "</dc:title><upnp:class>" + upnpClass + "</upnp:class>"
                + "<res protocolInfo=\"http-get:*:*:*\">" + url + "</res></item></DIDL-Lite>";
    }

    @Test
    public void castsWithMetadataOpenTheScreenOfTheirClass() throws Exception {
        // a stream sent without metadata names no screen: the cast is taken and opens nothing
        assertNull(call("AVTransport", "SetAVTransportURI", "CurrentURI", "http://127.0.0.1:8/live",
                "CurrentURIMetaData", "").getFailure());
        assertTrue(host.activities.isEmpty());

        String song = "http://127.0.0.1:8/music/song.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        assertNull(call("AVTransport", "SetAVTransportURI", "CurrentURI", song,
                "CurrentURIMetaData", didl("Rock &amp; Roll", "object.item.audioItem.musicTrack", song)).getFailure());
        AudioPlayerActivity audio = AudioPlayerActivity.getInstance();
        assertEquals(song, audio.getIntent().getStringExtra("playURI"));
        // The title arrives decoded: the &amp; in the metadata is shown as &.
        assertEquals("Rock & Roll", ((TextView) audio.findViewById(R.id.media_title)).getText().toString());

        String photo = "http://127.0.0.1:8/photos/cat.jpg";
        assertNull(call("AVTransport", "SetAVTransportURI", "CurrentURI", photo,
                "CurrentURIMetaData", didl("cat", "object.item.imageItem.photo", photo)).getFailure());
        // A photo cast finishes the open audio player and opens the image screen instead.
        assertTrue(audio.isFinishing());
        DisplayImageActivity image = DisplayImageActivity.getInstance();
        assertEquals(photo, image.getIntent().getStringExtra("playURI"));

        assertNull(call("AVTransport", "Stop").getFailure());
        assertTrue(image.isFinishing());
    }

    @Test
    public void missingOrMalformedUriIsRejected() throws Exception {
        String state = transportState();
        // A URI containing a space and an empty URI are both refused with error 402, and so is a
        // Seek target that is not a time.
        assertEquals(402, call("AVTransport", "SetAVTransportURI", "CurrentURI", "http://127.0.0.1:8/a b/video-item-1.mp4",
                "CurrentURIMetaData", "").getFailure().getErrorCode());
        assertEquals(402, call("AVTransport", "SetAVTransportURI", "CurrentURI", "",
                "CurrentURIMetaData", "").getFailure().getErrorCode());
        assertEquals(402, call("AVTransport", "Seek", "Unit", "REL_TIME", "Target", "soon").getFailure().getErrorCode());
        // No screen was started and the transport state is unchanged, so rejected calls leave no
        // effect.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(state, transportState());
    }

    /**
     * call0 and out0 wrap the checked calls so they can be used inside the BooleanSupplier lambdas
     * given to await; any exception becomes an AssertionError that fails the test.
     */
    private String call0() {
        try {
            return transportState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads one GetPositionInfo output, the same way call0 reads the transport state.
     */
    private String out0(String name) {
        try {
            return out(call("AVTransport", "GetPositionInfo"), name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
