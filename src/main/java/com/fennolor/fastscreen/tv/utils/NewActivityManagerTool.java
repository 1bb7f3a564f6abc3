/*
 * Tracks open screens by name, so that exitApp can finish them all together. Screens add
 * themselves and remove themselves under a name. The map is guarded by the class lock.
 */
package com.fennolor.fastscreen.tv.utils;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's open screens by name, so that the app can close them all at once.
 */
public final class NewActivityManagerTool {
    /**
     * The map keeps the order screens were added in, so exitApp finishes them in that order.
     * Adding under a name already used replaces the earlier screen.
     */
    private static final Map<String, Activity> activities = new LinkedHashMap<>();

    private NewActivityManagerTool() {
    }

    public static synchronized void addActivityInstantiation(String name, Activity activity) {
        activities.put(name, activity);
    }

    public static synchronized void rmActivityInstantiation(String name) {
        activities.remove(name);
    }

    /** Finishes every screen added and not removed. */
    public static synchronized void exitApp() {
        for (Activity activity : activities.values()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clears the map after finishing, so a second exitApp has nothing left to finish.
        activities.clear();
    }
}
