/*
 * Robolectric tests that drive both engines through surface arrival and loss, re-preparing, a new
 * source and failure, and that also check the logging proxy and the video layout fit. A
 * dynamic-proxy listener writes each call as text into a shared list and starts the player on
 * onPrepared. await polls that list while TvHost passes time in 20 ms steps. So a recorded
 * updatePlayerState[PLAYING] shows that prepare, the prepared callback and start all ran.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.RelativeLayout;

import app.player.core.TextureVideoPlayer;
import app.player.exo.ExoMediaPlayer;
import app.player.factory.LoggingInvocationHandler;
import app.player.factory.PlayerFactory;
import app.player.holder.PlayerListener;
import app.player.type.PlayerType;
import app.player.util.LayoutUtils;

import com.fennolor.fastscreen.tv.TvHost;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player engines of PlayerActivity (ExoPlayer) and of the MediaPlayer type, driven as the
 * player screen drives them: a surface comes and goes, the screen starts on prepared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp")
public class PlayerEnginesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final TvHost host = new TvHost();
    /**
     * Copy-on-write, so the test thread can read the list while listener calls append to it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /** Records the listener calls and, as the player screen does, starts on prepared. */
    private PlayerListener listener(Player2 player) {
        return (PlayerListener) Proxy.newProxyInstance(PlayerListener.class.getClassLoader(),
                new Class<?>[]{PlayerListener.class}, (proxy, method, args) -> {
                    // A call is recorded as its name plus its arguments in Arrays.toString form;
                    // for example, onError with 1 and 0 becomes "onError[1, 0]", and a call with
                    // no arguments is recorded by name alone.
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    if (method.getName().equals("onPrepared")) {
                        player.start();
                    }
                    // Boolean methods get false; other methods get null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }

    private void await(String call) throws Exception {
        await(call, () -> calls.contains(call));
    }

    private void await(String what, BooleanSupplier condition) throws Exception {
        // At most 500 steps of 20 ms, which is ten seconds of host time, before the assertion
        // decides.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            host.pass(Duration.ofMillis(20), true);
        }
        // The message lists every recorded call, which shows what came instead.
        assertTrue(what + " in " + calls, condition.getAsBoolean());
    }

    /** Silent MPEG layer III frames, as in ForegroundServiceTest. */
    private String mp3(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 300 frames of 36 bytes each (the 4-byte header, then 32 zeros), 10800 bytes in all.
            for (int i = 0; i < 300; i++) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xF3, 0x18, (byte) 0xC0}, 0, 4);
                out.write(new byte[32]);
            }
        }
        return "file://" + f.getAbsolutePath();
    }

    private static Set<Thread> threads(String name) {
        // Matches by exact name and keeps only live threads, so sets taken before and after a test
        // can be compared.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals(name) && t.isAlive()).collect(Collectors.toSet());
    }

    @Test
    public void exoPlayerKeepsStateAndSurfaceOnNewPrepareAndEndsItsThreads() throws Exception {
        // Exo_Player threads already alive are excluded from the final check.
        Set<Thread> before = threads("Exo_Player");
        ExoMediaPlayer exo = new ExoMediaPlayer(app);
        exo.setDataSource(mp3("a.mp3"));
        exo.setEventListener(listener(exo));
        exo.onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        await("updatePlayerState[PLAYING]");

        // Cleared so the next await sees only the second prepare's calls.
        calls.clear();
        exo.prepare();
        await("updatePlayerState[PLAYING]");
        // Reads private fields by reflection: after re-preparing, the inner player must still have
        // its video output.
        assertNotNull("surface kept", ReflectionHelpers.getField(ReflectionHelpers.getField(exo, "player"), "videoOutput"));

        // a player released with its surface, and a prepare before the player is built
        exo.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        exo.prepare();
        exo.prepare();
        exo.release();
        // Passes once every live Exo_Player thread was already there before, so release ended all
        // threads this test started.
        await("player threads end", () -> threads("Exo_Player").stream().allMatch(before::contains));
    }

    @Test
    public void exoPlayerTakesCallsWithoutPlayerAndTellsFailure() throws Exception {
        ExoMediaPlayer exo = new ExoMediaPlayer(app);
        exo.setDataSource(mp3("a.mp3"));
        exo.setEventListener(listener(exo));
        // Speed and a new source arrive before any surface, while no player exists.
        exo.setSpeed(1.5f);
        String b = mp3("b.mp3");
        exo.loadSource(b);
        exo.onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        // The report must name b, so the loadSource made before the surface took effect.
        await("onPreparedTrackReport[" + b + "]");

        exo.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        // With the surface gone, pause and stop must still run through to STOP.
        exo.pause();
        exo.stop();
        await("updatePlayerState[STOP]");

        ExoMediaPlayer noUri = new ExoMediaPlayer(app);
        // A null source must end in an onError call, whatever its arguments.
        noUri.setDataSource(null);
        noUri.setEventListener(listener(noUri));
        noUri.onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        await("onError", () -> calls.stream().anyMatch(c -> c.startsWith("onError")));
        noUri.release();
        exo.release();
    }

    @Test
    public void mediaPlayerReportsNewSourceSurvivesSurfaceLossAndTellsFailure() throws Exception {
        Player2 proxied = PlayerFactory.create(app, PlayerType.MEDIA_PLAYER);
        // Before any surface, the factory's player answers isPlaying with false instead of
        // failing.
        assertFalse("no player before the surface", proxied.isPlaying());

        TextureVideoPlayer player = new TextureVideoPlayer(app);
        String a = mp3("a.mp3");
        player.setDataSource(a);
        player.setEventListener(listener(player));
        player.onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        await("onPreparedTrackReport[" + a + "]");
        String b = mp3("b.mp3");
        // A new source on a running player must be prepared and reported too.
        player.loadSource(b);
        await("onPreparedTrackReport[" + b + "]");

        player.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        player.pause();
        player.stop();
        await("updatePlayerState[STOP]");
        player.release();

        TextureVideoPlayer noUri = new TextureVideoPlayer(app);
        noUri.setEventListener(listener(noUri));
        noUri.onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        // This engine reports a failed start as onError with 1 and 0.
        await("onError[1, 0]");
        noUri.release();
    }

    @Test
    public void loggingProxyPassesOnTheTargetsException() {
        Player2 target = new TextureVideoPlayer(app) {
            @Override
            public void start() {
                throw new IllegalStateException("not prepared");
            }
        };
        Player2 proxied = (Player2) Proxy.newProxyInstance(Player2.class.getClassLoader(),
                new Class<?>[]{Player2.class}, new LoggingInvocationHandler(target));
        // The proxy must let the target's own exception through, not a wrapper such as
        // UndeclaredThrowableException.
        assertThrows(IllegalStateException.class, proxied::start);
    }

    @Test
    public void fourThreeVideoGetsSideMarginsOnWideScreen() {
        TextureView view = new TextureView(app);
        // 640x480 on the 1920x1080 screen set by @Config: at full height the video is 1080 * 4 / 3
        // = 1440 wide, leaving (1920 - 1440) / 2 = 240 on each side.
        LayoutUtils.fitVideoView(app, view, 640, 480);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(240, lp.leftMargin);
        // Height fills the screen, so there is no top margin.
        assertEquals(0, lp.topMargin);
    }
}
