package com.fennolor.fastscreen.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Android's part for the app under Robolectric: opens the activities and runs the services
 * that the app starts and stops, and lets the main looper's time pass.
 */
public class TvHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    public final List<Activity> activities = new ArrayList<>();
    public final Map<Class<?>, Service> services = new HashMap<>();
    /** Intents for other apps (installer, launched packages), in the order the app sent them. */
    public final List<Intent> passedOver = new ArrayList<>();
    private int startId;

    public <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        activities.add(controller.get());
        return controller.get();
    }

    /** Opens the activities and starts and stops the services the app asked for since the last call. */
    @SuppressWarnings("unchecked")
    public void handOn() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            // an intent without a component, or another package's, is for another app
            // (permission request, installer, a launched app)
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                passedOver.add(intent);
                continue;
            }
            open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            Class<? extends Service> serviceClass =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = services.get(serviceClass);
            if (service == null) {
                service = Robolectric.buildService(serviceClass, intent).create().get();
                services.put(serviceClass, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            Service service = services.remove(Class.forName(intent.getComponent().getClassName()));
            if (service != null) {
                service.onDestroy();
            }
        }
    }

    /** Stops the services still running: a test's end, as MainActivity, which stops them, stays. */
    public void stopServices() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
    }

    /**
     * Lets time pass on the main looper in steps, handing on between steps; with realTime each
     * step also waits as long on the clock, so that the app's own threads keep pace.
     */
    public void pass(Duration time, boolean realTime) throws Exception {
        long step = 20;
        for (long done = 0; done < time.toMillis(); done += step) {
            Thread.sleep(realTime ? step : 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            handOn();
        }
    }
}
