/*
 * Tests create one TvHost, open screens through it, call pass or handOn to carry out what the app
 * asked Android for, and destroy each screen at the end. Calls share state: controllers and
 * activities hold every opened screen, task orders them for keepTask, services maps each service
 * class to its running instance, and startId counts onStartCommand calls. handOn drains
 * Robolectric's queues of started activities, started services and stopped services in that order,
 * then republishes the task.
 */
package com.fennolor.fastscreen.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Android's part for the app under Robolectric: opens the activities and runs the services
 * that the app starts, stops and binds, keeps the app's running task (its top screen that is not
 * finishing) as ActivityManager lists it, and lets the main looper's time pass. The device's media
 * player is a plain stand-in: a source it can open (a file that exists, an http URL that answers)
 * prepares and plays for MEDIA_LENGTH_MS; setting one it cannot open fails.
 */
public class TvHost {
    /**
     * Ten minutes is the playback length given to every source the provider accepts.
     */
    private static final int MEDIA_LENGTH_MS = 10 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Every screen opened, finished ones included, which tests destroy at teardown.
     */
    public final List<Activity> activities = new ArrayList<>();
    public final Map<Class<?>, Service> services = new HashMap<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** The app's task, its bottom screen first: screens as they were opened or brought to front. */
    private final List<Activity> task = new ArrayList<>();
    /** Intents for other apps (installer, launched packages, the hotspot service), in the order the app sent them. */
    public final List<Intent> passedOver = new ArrayList<>();
    /**
     * Increments across all services for this host's life, so the first onStartCommand gets 1.
     */
    private int startId;

    public TvHost() {
        // bindService creates the declared service and hands its onBind binder to the connection
        System.setProperty("robolectric.bindRealServices", "true");
        // The provider is static, so the most recently built TvHost serves every shadow player. It
        // reads the source string from Robolectric's DataSource field by reflection.
        ShadowMediaPlayer.setMediaInfoProvider(source -> opens(ReflectionHelpers.getField(source, "dataSource"))
                ? new ShadowMediaPlayer.MediaInfo(MEDIA_LENGTH_MS, 0) : null);
    }

    private static boolean opens(String source) {
        if (!source.startsWith("http")) {
            return new File(source.replaceFirst("^file://", "")).isFile();
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            // 3-second connect and read limits bound how long an unreachable URL holds up the
            // caller. Any code below 400 counts as answering.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            boolean answers = connection.getResponseCode() < 400;
            connection.disconnect();
            return answers;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the activity, or hands the intent to its open instance when its launch mode keeps one. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        if (keepsInstance(activityClass, intent)) {
            // Searches newest first, so the most recently opened live instance of the class gets
            // the intent. It then moves to the top of task.
            for (int i = controllers.size() - 1; i >= 0; i--) {
                ActivityController<?> running = controllers.get(i);
                if (running.get().getClass() == activityClass && !running.get().isFinishing()) {
                    running.newIntent(intent);
                    task.remove(running.get());
                    task.add(running.get());
                    keepTask();
                    return (T) running.get();
                }
            }
        }
        // setup() takes the new screen through create, start and resume until it is visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        activities.add(controller.get());
        task.add(controller.get());
        keepTask();
        return controller.get();
    }

    /** Closes the activity as Android does once it is left: pauses, stops and destroys it. */
    public void destroy(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            // The isDestroyed check lets teardown call destroy on screens a test already closed
            // without running their lifecycle twice.
            if (controller.get() == activity && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Lists the app's task with its top screen that is not finishing, as ActivityManager does. */
    private void keepTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        // Walks task from the top and stops at the first screen that is neither finishing nor
        // destroyed; if there is none, an empty list is set. baseActivity is always task's first
        // screen, even when that one is gone.
        for (int i = task.size() - 1; i >= 0 && tasks.isEmpty(); i--) {
            Activity screen = task.get(i);
            if (!screen.isFinishing() && !screen.isDestroyed()) {
                ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
                info.baseActivity = task.get(0).getComponentName();
                info.topActivity = screen.getComponentName();
                tasks.add(info);
            }
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private boolean keepsInstance(Class<? extends Activity> activityClass, Intent intent) {
        // FLAG_ACTIVITY_SINGLE_TOP keeps the instance whatever the manifest says. Otherwise any
        // declared launch mode other than standard does.
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            return true;
        }
        try {
            return app.getPackageManager().getActivityInfo(new ComponentName(app, activityClass), 0).launchMode
                    != ActivityInfo.LAUNCH_MULTIPLE;
        } catch (Exception e) {
            // An activity the package manager cannot resolve is treated as standard.
            return false;
        }
    }

    /** The services Robolectric runs for the app's bindService calls, by component. */
    private static Map<?, ?> boundServices() {
        Object shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        // Reaches into Robolectric's private realBoundServices.records map by reflection, so it
        // depends on those internal field names.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(shadow, "realBoundServices"), "records");
    }

    /** Opens the activities and starts and stops the services the app asked for since the last call. */
    @SuppressWarnings("unchecked")
    public void handOn() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            // an intent without a component, or another package's, is for another app
            // (permission request, installer, a launched app)
            if (forOtherApp(intent)) {
                passedOver.add(intent);
                continue;
            }
            // An unknown class name throws ClassNotFoundException, which handOn passes on.
            open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (forOtherApp(intent)) {
                passedOver.add(intent);
                continue;
            }
            if (boundServices().containsKey(intent.getComponent())) {
                continue; // a bind, whose service Robolectric runs
            }
            Class<? extends Service> serviceClass =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = services.get(serviceClass);
            // A service that is already running keeps its instance and only gets another
            // onStartCommand.
            if (service == null) {
                service = Robolectric.buildService(serviceClass, intent).create().get();
                services.put(serviceClass, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
        // Stops meant for other apps are skipped and not recorded. A stop for a class not in
        // services, such as a bound one, does nothing.
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            if (forOtherApp(intent)) {
                continue;
            }
            Service service = services.remove(Class.forName(intent.getComponent().getClassName()));
            if (service != null) {
                service.onDestroy();
            }
        }
        // Republished last, because the screens opened above may have changed the top.
        keepTask();
    }

    private boolean forOtherApp(Intent intent) {
        // A component in another package, or no component at all, counts as another app's.
        return intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName());
    }

    /** Stops the services still running: a test's end, as MainActivity, which stops them, stays. */
    public void stopServices() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        // Cleared so that a later handOn builds fresh instances.
        services.clear();
    }

    /**
     * Lets time pass on the main looper in steps, handing on between steps; with realTime each
     * step also waits as long on the clock, so that the app's own threads keep pace.
     */
    public void pass(Duration time, boolean realTime) throws Exception {
        // Any positive duration is rounded up to whole 20 ms steps. For example, 30 ms runs two
        // steps, or 40 ms of looper time, with a handOn after each.
        long step = 20;
        for (long done = 0; done < time.toMillis(); done += step) {
            // Without realTime, a 1 ms sleep still gives other threads a moment between steps.
            Thread.sleep(realTime ? step : 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            handOn();
        }
    }
}
