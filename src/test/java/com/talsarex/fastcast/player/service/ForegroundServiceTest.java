/*
 * Each test starts ForegroundService under Robolectric with fresh renderer singletons, a connected
 * Ethernet network and one of the app's screens on top, then finds the renderer with a jUPnP
 * control point over loopback. SOAP actions run on one background thread while the test thread
 * passes simulated time, so work the renderer posts to the main looper can go ahead, and answers
 * come back as ActionInvocation outputs. What the renderer did is then read from the screens
 * TvHost opened, the ExoPlayer behind the player screen, the music stream volume and GENA
 * LastChange events. tearDown stops the service, destroys the screens still alive and shuts down
 * the control point and the SOAP thread.
 */
package com.talsarex.fastcast.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.TextureView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.TvHost;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.talsarex.fastcast.dlna.action.MediaType;
import com.talsarex.fastcast.dlna.action.imp.SystemReceiveMessageImp;
import com.talsarex.fastcast.dlna.dmr.imp.DLNAInterfaceImp;
import com.talsarex.fastcast.player.activity.ImageDisplayActivity;
import com.talsarex.fastcast.player.activity.PlayerActivity;
import com.talsarex.fastcast.player.message.ReceiveMessageEvent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.header.UDADeviceTypeHeader;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The FastCast renderer run by ForegroundService on this machine (loopback), driven by a jUPnP
 * control point: discovery under the server name, casts opening the player and image screens,
 * control commands, the URI markers, volume, and the players' state coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    /** One name a test, so that no renderer of another test in this JVM answers for it. */
    private final String name = "Living Room TV " + System.nanoTime();

    /**
     * Robolectric's application for this test; the service, the cache files and the system
     * services all come from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final TvHost host = new TvHost();
    /**
     * A single thread for SOAP calls, because call blocks until its action completes while the
     * test thread must keep the main looper turning.
     */
    private final ExecutorService soap = Executors.newSingleThreadExecutor();
    /**
     * Filled from jUPnP's registry threads and read from the test thread, hence blocking queues;
     * added holds every device a search turns up, removed the ones that announced they left.
     */
    private final BlockingQueue<RemoteDevice> added = new LinkedBlockingQueue<>();
    private final BlockingQueue<RemoteDevice> removed = new LinkedBlockingQueue<>();
    /**
     * Started fresh in setUp and shut down in tearDown.
     */
    private UpnpService controlPoint;

    @Before
    public void setUp() throws Exception {
        // the renderer's singletons outlive one test's application
        clearStatic(DLNAInterfaceImp.class, "instance");
        // Nulling these static fields makes the next access build them anew; clearing EventBus's
        // default instance also drops every subscriber an earlier test left on the bus.
        clearStatic(SystemReceiveMessageImp.SystemReceiveMessageDelegate.class, "instance");
        clearStatic(EventBus.class, "defaultInstance");
        // Set before the service starts, so the renderer advertises under this test's name.
        AppGlobalData.getTvInfo().setFriendlyName(name);
        NetworkInfo lan = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        // Connected Ethernet becomes the active network; the network tests later set it to null to
        // take the network away.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(lan);
        // a screen of the app stands on top, as the launcher does
        host.open(Activity.class, null);

        // Its listener only collects devices into the queues; each test picks the ones that matter
        // by friendly name.
        controlPoint = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration());
        controlPoint.startup();
        controlPoint.getRegistry().addListener(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
                added.add(device);
            }

            @Override
            public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
                removed.add(device);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The service is stopped first, and 100 ms pass, so the renderer's shutdown runs before
        // its screens and the control point go away.
        app.stopService(new Intent(app, ForegroundService.class));
        pass(100);
        for (Activity activity : host.activities) {
            // Screens the test already closed are skipped.
            if (!activity.isDestroyed()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            }
        }
        controlPoint.shutdown();
        // shutdownNow also interrupts a SOAP call still running.
        soap.shutdownNow();
    }

    /**
     * Works only on static fields, as the null target shows; a wrong field name throws
     * NoSuchFieldException and fails setUp.
     */
    private static void clearStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private void pass(long millis) throws Exception {
        host.pass(Duration.ofMillis(millis), true);
    }

    private void await(String what, BooleanSupplier condition) throws Exception {
        // Up to 750 steps of 20 ms, fifteen seconds of simulated time, then fails with the message
        // what if the condition is still false.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            pass(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private void startRenderer() throws Exception {
        app.startService(new Intent(app, ForegroundService.class));
        // Gives onStartCommand and the renderer it starts time to come up before any search.
        pass(200);
    }

    /** Searches until the renderer under this test's name answers. */
    private RemoteDevice findRenderer() throws Exception {
        // Up to 30 rounds of a search followed by 500 ms, then null; the network-loss test relies
        // on that null.
        for (int i = 0; i < 30; i++) {
            controlPoint.getControlPoint().search(new UDADeviceTypeHeader(new UDADeviceType("MediaRenderer", 1)));
            pass(500);
            // Drains everything found so far and drops devices with other names, such as renderers
            // of other tests in this JVM.
            for (RemoteDevice d = added.poll(); d != null; d = added.poll()) {
                if (name.equals(d.getDetails().getFriendlyName())) {
                    return d;
                }
            }
        }
        return null;
    }

    private RemoteService avTransport(RemoteDevice device) {
        return device.findService(new UDAServiceId("AVTransport"));
    }

    /** Runs one SOAP action while the app's main looper turns. */
    private ActionInvocation<RemoteService> call(RemoteService service, String action, String... args) throws Exception {
        // The action is looked up by name on the service, so a name the renderer does not offer
        // gives a null action here.
        ActionInvocation<RemoteService> invocation = new ActionInvocation<>(service.getAction(action));
        // Every action addresses instance 0, the only one these tests use.
        invocation.setInput("InstanceID", "0");
        // Remaining inputs come as name and value pairs, so args must have an even length.
        for (int i = 0; i < args.length; i += 2) {
            invocation.setInput(args[i], args[i + 1]);
        }
        // ActionCallback.Default runs the invocation on the SOAP thread; time passes in 20 ms
        // steps until the Future completes, with no upper limit.
        Future<?> done = soap.submit(new ActionCallback.Default(invocation, controlPoint.getControlPoint()));
        while (!done.isDone()) {
            pass(20);
        }
        // Fails the test with the failure's own text.
        assertNull(String.valueOf(invocation.getFailure()), invocation.getFailure());
        return invocation;
    }

    private ActionInvocation<RemoteService> cast(RemoteService avTransport, String uri, String metaData) throws Exception {
        // A cast is the two steps a control point sends, the URI first and then Play at speed 1;
        // the Play invocation is returned.
        call(avTransport, "SetAVTransportURI", "CurrentURI", uri, "CurrentURIMetaData", metaData);
        return call(avTransport, "Play", "Speed", "1");
    }

    private String state(RemoteService avTransport) throws Exception {
        // Returns the state's name as text, such as PLAYING, PAUSED_PLAYBACK or STOPPED.
        return call(avTransport, "GetTransportInfo").getOutput("CurrentTransportState").toString();
    }

    private <T extends Activity> T opened(Class<T> type) throws Exception {
        // Only the topmost screen counts, so an older screen of the same type further down does
        // not satisfy the wait.
        await(type.getSimpleName() + " opened", () -> !host.activities.isEmpty()
                && type.isInstance(host.activities.get(host.activities.size() - 1)));
        return type.cast(host.activities.get(host.activities.size() - 1));
    }

    /** The display hands the player screen its surface (TextureView has none under Robolectric). */
    private PlayerActivity playing(RemoteService avTransport) throws Exception {
        // The wait below reads the renderer's state over SOAP, not the player, so the report back
        // to the renderer is part of what is awaited.
        PlayerActivity player = opened(PlayerActivity.class);
        TextureView textureView = player.getWindow().getDecorView().findViewById(R.id.textureview);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        await("playing", () -> {
            try {
                return "PLAYING".equals(state(avTransport));
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failed call becomes an
                // AssertionError that ends the wait at once.
                throw new AssertionError(e);
            }
        });
        return player;
    }

    /**
     * Silent MPEG-2 layer III (16 kHz, 8 kbit/s, 36-byte frames of 36 ms). No decoder exists under
     * Robolectric, so ExoPlayer plays it on its own clock, which moves as the test lets time pass.
     */
    private static String mp3(File dir, String name, int seconds) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // One 36-byte frame, written over and over; only its first four bytes are set.
            byte[] frame = new byte[36];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xF3;
            frame[2] = (byte) 0x18;
            frame[3] = (byte) 0xC0;
            // Rounds the frame count up: 60 s gives (60000 + 35) / 36 = 1667 frames, 60.012 s of
            // audio, which the renderer reports as 00:01:00.
            for (int i = 0; i < (seconds * 1000 + 35) / 36; i++) {
                out.write(frame);
            }
        }
        // The renderer is handed a file URI, so no HTTP server is needed.
        return "file://" + f.getAbsolutePath();
    }

    private static String png(File dir, String name) throws Exception {
        File f = new File(dir, name);
        // A blank 7×3 image; its odd ratio lets the image test tell it apart from a placeholder.
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB), "png", f);
        return "file://" + f.getAbsolutePath();
    }

    private static SimpleExoPlayer exoPlayer(PlayerActivity activity) throws Exception {
        // getPlayer returns a java.lang.reflect.Proxy; its handler's target field holds an object
        // whose player field is the SimpleExoPlayer, and a non-proxy makes getInvocationHandler
        // throw IllegalArgumentException.
        Object handler = Proxy.getInvocationHandler(activity.getPlayer());
        Field target = handler.getClass().getDeclaredField("target");
        target.setAccessible(true);
        Object exo = target.get(handler);
        Field player = exo.getClass().getDeclaredField("player");
        player.setAccessible(true);
        return (SimpleExoPlayer) player.get(exo);
    }

    @Test
    public void controlPointFindsRendererUnderServerNameWithOneIdentityAcrossRestarts() throws Exception {
        startRenderer();
        RemoteDevice first = findRenderer();
        assertNotNull("renderer not found", first);
        // The renderer must be a MediaRenderer:1 and carry ConnectionManager and RenderingControl
        // besides AVTransport.
        assertEquals("urn:schemas-upnp-org:device:MediaRenderer:1", first.getType().toString());
        assertNotNull(first.findService(new UDAServiceId("ConnectionManager")));
        assertNotNull(first.findService(new UDAServiceId("RenderingControl")));

        app.stopService(new Intent(app, ForegroundService.class));
        pass(100);
        // Waits up to ten seconds of real time for the renderer's byebye to remove it from the
        // registry.
        assertNotNull("byebye on stop", removed.poll(10, TimeUnit.SECONDS));
        clearStatic(DLNAInterfaceImp.class, "instance"); // as in a new process
        startRenderer();
        RemoteDevice again = findRenderer();
        assertNotNull(again);
        // The UDN stays the same across the restart even with the singleton gone, so the identity
        // is kept somewhere the cleared field does not hold.
        assertEquals(first.getIdentity().getUdn(), again.getIdentity().getUdn());
    }

    @Test
    public void networkChangeRestartsRendererAndNetworkLossStopsIt() throws Exception {
        startRenderer();
        assertNotNull(findRenderer());
        // A connectivity broadcast while still connected makes the renderer leave and come back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(500);
        assertNotNull("stopped for the restart", removed.poll(10, TimeUnit.SECONDS));
        // The three seconds let the delayed restart happen before the search.
        pass(3000);
        assertNotNull("started again", findRenderer());

        // With no active network the same broadcast stops the renderer for good.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(500);
        assertNotNull("stopped", removed.poll(10, TimeUnit.SECONDS));
        pass(3500);
        // After 3.5 s, plus the fifteen seconds of searching inside findRenderer, the renderer
        // still has not come back.
        assertNull(findRenderer());
    }

    @Test
    public void stopSoonAfterNetworkChangeStartsNothingLater() throws Exception {
        startRenderer();
        assertNotNull(findRenderer());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(500);
        // Stopped while the restart that follows the network change is still pending.
        app.stopService(new Intent(app, ForegroundService.class));
        pass(3500);
        // No service connection may remain bound, which shows the pending restart did not bind the
        // renderer again.
        assertTrue("renderer bound again", shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void videoCastPlaysAndPauseSeekStopActWithStateBack() throws Exception {
        startRenderer();
        RemoteService avTransport = avTransport(findRenderer());
        BlockingQueue<String> lastChanges = new LinkedBlockingQueue<>();
        // Each LastChange value goes into the queue as text, and failed and established add
        // markers there, so the wait below can see whether the subscription took.
        controlPoint.getControlPoint().execute(new SubscriptionCallback(avTransport) {
            @Override
            protected void eventReceived(GENASubscription subscription) {
                lastChanges.add(subscription.getCurrentValues().get("LastChange").toString());
            }

            @Override
            protected void failed(GENASubscription s, UpnpResponse r, Exception e, String message) {
                lastChanges.add("failed: " + message);
            }

            @Override
            protected void established(GENASubscription subscription) {
                lastChanges.add("established");
            }

            @Override
            protected void ended(GENASubscription s, CancelReason reason, UpnpResponse r) {
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int missed) {
            }
        });
        // events of the cast come only to a subscription made before it
        await("subscribed", () -> lastChanges.contains("established"));
        // The video-item marker makes this a video cast although the file ends in .mp3.
        String uri = mp3(app.getCacheDir(), "video-item-7.mp3", 60);
        cast(avTransport, uri, "Holiday");

        PlayerActivity player = playing(avTransport);
        // The playURI extra carries exactly the URI that was cast.
        assertEquals(uri, player.getIntent().getStringExtra("playURI"));
        // Video gets its controls, and the audio background view is absent from the screen.
        assertNull("video controls, no audio background", player.findViewById(R.id.rl_bg_placard));
        // The 60.012 s file comes back as a track duration of 00:01:00.
        await("duration back", () -> {
            try {
                return "00:01:00".equals(call(avTransport, "GetPositionInfo").getOutput("TrackDuration").toString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The subscription must see the state change too, not only GetTransportInfo.
        await("LastChange PLAYING", () -> lastChanges.stream().anyMatch(c -> c.contains("TransportState val=\"PLAYING\"")));

        call(avTransport, "Pause");
        // Waits on the player itself, then checks that the renderer reports the pause as well.
        await("paused", () -> !player.getPlayer().isPlaying());
        assertEquals("PAUSED_PLAYBACK", state(avTransport));
        await("LastChange PAUSED", () -> lastChanges.stream().anyMatch(c -> c.contains("PAUSED_PLAYBACK")));

        // A seek target of 00:00:04 must reach the player as 4000 ms; the reported RelTime must
        // then be back within the first ten seconds while the player is still below 6000 ms.
        call(avTransport, "Seek", "Unit", "REL_TIME", "Target", "00:00:04");
        await("seeked in milliseconds", () -> player.getPlayer().getCurrentPosition() >= 4000);
        await("position back", () -> {
            try {
                return call(avTransport, "GetPositionInfo").getOutput("RelTime").toString().startsWith("00:00:0")
                        && player.getPlayer().getCurrentPosition() < 6000;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Waits for STOPPED over SOAP rather than on the player.
        call(avTransport, "Stop");
        await("stopped", () -> {
            try {
                return "STOPPED".equals(state(avTransport));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Stop leaves the video-item screen open; in the audio test Stop closes the player.
        assertFalse("a FastCast item stays open on Stop", player.isFinishing());
    }

    @Test
    public void audioCastPlaysOnMusicBackgroundAndStopClosesIt() throws Exception {
        startRenderer();
        RemoteService avTransport = avTransport(findRenderer());
        // A plain .mp3 name with text metadata is cast as audio.
        cast(avTransport, mp3(app.getCacheDir(), "song.mp3", 60), "Song");

        PlayerActivity player = playing(avTransport);
        ImageView background = player.findViewById(R.id.rl_bg_placard);
        // The background view exists for audio and shows a drawable.
        assertNotNull("audio background shown", background.getDrawable());
        // a seek key on audio schedules the control bar's hide, which audio never set up
        player.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        // Lets the hide scheduled by the key come due while the screen is still open.
        pass(5500);

        call(avTransport, "Stop");
        // Unlike the video-item cast, Stop closes an audio player.
        await("closed", player::isFinishing);
    }

    @Test
    public void imageCastShowsImageAndListMetadataMakesCarousel() throws Exception {
        startRenderer();
        RemoteService avTransport = avTransport(findRenderer());
        String a = png(app.getCacheDir(), "a.png");
        // Empty metadata casts a single image.
        cast(avTransport, a, "");

        ImageDisplayActivity screen = opened(ImageDisplayActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_image);
        // The condition |w*3 − h*7| is 0 for an exact 7:3 image and allows some rounding after
        // scaling; a 16:9 placeholder of 1600×900 would give 1500.
        await("image shown", () -> {
            ImageView view = (ImageView) list.getChildAt(0);
            Drawable d = view == null ? null : view.getDrawable();
            // the 7x3 image, not the 16:9 placeholder
            return d != null && Math.abs(d.getIntrinsicWidth() * 3 - d.getIntrinsicHeight() * 7) <= 7;
        });

        String b = png(app.getCacheDir(), "b.png");
        String c = png(app.getCacheDir(), "c.png");
        // Metadata of semicolon-separated URIs becomes the carousel list, in that order, on the
        // screen that is already open.
        cast(avTransport, b, a + ";" + b + ";" + c);
        await("carousel on the open screen", () -> screen.getPresenter().getImageUrlList().size() == 3);
        // The adapter reports Integer.MAX_VALUE items, so the carousel can scroll on without end.
        assertEquals(Integer.MAX_VALUE, list.getAdapter().getItemCount());
        assertEquals(java.util.Arrays.asList(a, b, c), screen.getPresenter().getImageUrlList());
    }

    @Test
    public void failedSingleImageShowsItsErrorImageOnScreen() throws Exception {
        startRenderer();
        // The file does not exist, so the image load fails.
        cast(avTransport(findRenderer()), "file://" + new File(app.getCacheDir(), "missing.png"), "");
        RecyclerView list = opened(ImageDisplayActivity.class).findViewById(R.id.recycler_image);
        // the old image slides out to the right, then the load starts and fails
        await("error image in place", () -> list.getChildAt(0) != null
                && ((ImageView) list.getChildAt(0)).getDrawable() != null && list.getChildAt(0).getTranslationX() == 0);
    }

    @Test
    public void playRequestWithNoTaskOpensPlayerOnAndroid9() throws Exception {
        // Finishing the only screen leaves the app with no screen on top.
        host.activities.get(0).finish();
        host.handOn();
        int sdk = Build.VERSION.SDK_INT;
        // Android 9 is set for this one request, and the real level is restored in finally so
        // later tests see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            new ReceiveMessageEvent(app).receivePlayURIMessage(MediaType.VIDEO, "http://127.0.0.1:8/clip.mp4", "Clip");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Even with no screen of the app on top, the request started PlayerActivity.
        assertEquals(PlayerActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uriMarkersAndVolumeAct() throws Exception {
        startRenderer();
        RemoteDevice device = findRenderer();
        RemoteService avTransport = avTransport(device);
        RemoteService renderingControl = device.findService(new UDAServiceId("RenderingControl"));
        cast(avTransport, mp3(app.getCacheDir(), "video-item-1.mp3", 60), "Clip");
        PlayerActivity player = playing(avTransport);

        // A CurrentURI of FastCast_Speed:1.5 sets ExoPlayer's playback speed to 1.5 instead of
        // casting anything.
        call(avTransport, "SetAVTransportURI", "CurrentURI", "FastCast_Speed:1.5", "CurrentURIMetaData", "");
        await("speed", () -> {
            try {
                return exoPlayer(player).getPlaybackParameters().speed == 1.5f;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // exit_image leaves the player screen open.
        call(avTransport, "SetAVTransportURI", "CurrentURI", "exit_image", "CurrentURIMetaData", "");
        pass(200);
        assertFalse("exit_image leaves the player", player.isFinishing());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A DesiredVolume of 9 lands as 9 on the music stream.
        call(renderingControl, "SetVolume", "Channel", "Master", "DesiredVolume", "9");
        pass(100);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        call(renderingControl, "SetMute", "Channel", "Master", "DesiredMute", "1");
        pass(100);
        assertEquals("1", call(renderingControl, "GetMute", "Channel", "Master").getOutput("CurrentMute").toString());
        // Unmuting brings back the same level of 9, so muting did not overwrite the volume.
        call(renderingControl, "SetMute", "Channel", "Master", "DesiredMute", "0");
        pass(100);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // exit_all closes the player screen as well.
        call(avTransport, "SetAVTransportURI", "CurrentURI", "exit_all", "CurrentURIMetaData", "");
        await("exit_all closes the player", player::isFinishing);
    }
}
