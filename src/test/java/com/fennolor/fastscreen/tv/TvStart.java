package com.fennolor.fastscreen.tv;

import android.view.View;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.activity.home.MainActivity;
import com.fennolor.fastscreen.tv.appdownload.DownloadManagerStandIn;
import com.fennolor.fastscreen.tv.socket.InputStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The start of the program, with Robolectric as the TV: opens the launcher's home screen in the
 * locale -Dtv.locale (such as zh_CN or en_US), prints what it shows, and keeps the app and its
 * servers running, in real time, for -Dtv.seconds (0: until stopped). Not part of the test run;
 * the README gives its command.
 */
@RunWith(TvStart.LocaleRunner.class)
// the device's download and input services, which Robolectric leaves empty
@Config(shadows = {DownloadManagerStandIn.class, InputStandIn.class})
public class TvStart {
    public static class LocaleRunner extends RobolectricTestRunner {
        public LocaleRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Config buildGlobalConfig() {
            // zh_CN as a resource qualifier is zh-rCN
            String qualifiers = System.getProperty("tv.locale", "en_US").replace("_", "-r");
            return new Config.Builder().setQualifiers(qualifiers).build();
        }
    }

    private static String shown(MainActivity home, int id) {
        View view = home.findViewById(id);
        return view != null && view.isShown() ? ((TextView) view).getText().toString() : "-";
    }

    @Test
    public void run() throws Exception {
        long seconds = Long.parseLong(System.getProperty("tv.seconds", "0"));
        TvHost host = new TvHost();
        MainActivity home = host.open(MainActivity.class, null);
        String last = "";
        long end = seconds == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            host.pass(Duration.ofMillis(500), true);
            String now = "title: " + shown(home, R.id.textview_title)
                    + " | version: " + shown(home, R.id.textview_app_version)
                    + " | network: " + shown(home, R.id.textview_currentwifiname)
                    + " | phone: " + shown(home, R.id.tv_connected);
            if (!now.equals(last)) {
                System.out.println("[home] " + now);
                last = now;
            }
        }
        System.out.println("[home] stopped");
    }
}
