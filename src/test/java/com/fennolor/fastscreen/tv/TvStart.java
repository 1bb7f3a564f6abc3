/*
 * Runs the launcher's home screen under Robolectric as a long-lived program, not a check. A custom
 * runner turns the tv.locale property into a resource qualifier. run() opens MainActivity through
 * TvHost and can also start a second screen by class name. It then loops in real time: the host
 * advances 500 ms, newly listed screens are announced and given surfaces, finishing screens are
 * destroyed, and the home screen's four status fields are printed whenever their joined text
 * changes. The screens counter and the closed set make sure each open and each close is handled
 * once.
 */
package com.fennolor.fastscreen.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.activity.home.MainActivity;
import com.fennolor.fastscreen.tv.appdownload.DownloadManagerStandIn;
import com.fennolor.fastscreen.tv.socket.InputStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The start of the program, with Robolectric as the TV: opens the launcher's home screen in the
 * locale -Dtv.locale (such as zh_CN or en_US), prints what it shows, and keeps the app and its
 * servers running, in real time, for -Dtv.seconds (0: until stopped). -Dtv.open names a screen to
 * open by Intent as well, such as com.fennolor.fastscreen.tv.activity.home.MainActivity2. Plays the
 * display too: the screens' surfaces are created. Not part of the test run; the README gives its
 * command.
 */
@RunWith(TvStart.LocaleRunner.class)
// the device's download and input services, which Robolectric leaves empty
@Config(shadows = {DownloadManagerStandIn.class, InputStandIn.class})
public class TvStart {
    // Sets the qualifier in the global config, so every resource lookup in the run resolves in the
    // chosen locale.
    public static class LocaleRunner extends RobolectricTestRunner {
        public LocaleRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Config buildGlobalConfig() {
            // zh_CN as a resource qualifier is zh-rCN
            String qualifiers = System.getProperty("tv.locale", "en_US").replace("_", "-r");
            // For example "zh_CN" becomes "zh-rCN", and the default "en_US" becomes "en-rUS"; a
            // value with no underscore passes through unchanged.
            return new Config.Builder().setQualifiers(qualifiers).build();
        }
    }

    // Returns "-" when the id is missing or the view, or one of its ancestors, is not shown; a
    // view that is not a TextView throws ClassCastException.
    private static String shown(MainActivity home, int id) {
        View view = home.findViewById(id);
        return view != null && view.isShown() ? ((TextView) view).getText().toString() : "-";
    }

    /** The display creates the surfaces of the screen's SurfaceViews and TextureViews. */
    private static void giveSurfaces(View view) {
        // Walks the tree depth first; a SurfaceView, or a TextureView with a listener, ends the
        // descent there, and a TextureView with no listener is skipped.
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Every registered callback gets surfaceCreated and then surfaceChanged, in that
            // order, at 1920x1080 RGBA_8888.
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1920, 1080);
            }
        } else if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void run() throws Exception {
        // The default of 0 means no time limit; a value that is not a number makes parseLong throw
        // before anything opens.
        long seconds = Long.parseLong(System.getProperty("tv.seconds", "0"));
        TvHost host = new TvHost();
        MainActivity home = host.open(MainActivity.class, null);
        String open = System.getProperty("tv.open", "");
        if (!open.isEmpty()) {
            home.startActivity(new Intent().setClassName(home, open));
        }
        String last = "";
        int screens = 0;
        Set<Activity> closed = new HashSet<>();
        // With tv.seconds=30, end is now + 30000 ms; with 0, Long.MAX_VALUE keeps the loop going
        // until the process is stopped.
        long end = seconds == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            host.pass(Duration.ofMillis(500), true);
            // The index is not reset between passes, so only entries appended to host.activities
            // since the last pass are announced and given surfaces.
            for (; screens < host.activities.size(); screens++) {
                Activity screen = host.activities.get(screens);
                System.out.println("[screen] opened " + screen.getClass().getName());
                giveSurfaces(screen.getWindow().getDecorView());
            }
            for (int i = 0; i < host.activities.size(); i++) {
                Activity screen = host.activities.get(i);
                // closed.add returns false for a screen already recorded, so a finishing screen is
                // destroyed once even if it is still listed on later passes.
                if (screen.isFinishing() && closed.add(screen)) {
                    System.out.println("[screen] closed " + screen.getClass().getName());
                    // as Android does; the home screen's onDestroy ends the app
                    host.destroy(screen);
                }
            }
            String now = "title: " + shown(home, R.id.textview_title)
                    + " | version: " + shown(home, R.id.textview_app_version)
                    + " | network: " + shown(home, R.id.textview_currentwifiname)
                    + " | phone: " + shown(home, R.id.tv_connected);
            // last starts empty, so the first pass always prints the line; after that, a change in
            // any one of the four fields reprints the whole line.
            if (!now.equals(last)) {
                System.out.println("[home] " + now);
                last = now;
            }
        }
        // Reached only when the time limit runs out.
        System.out.println("[home] stopped");
    }
}
