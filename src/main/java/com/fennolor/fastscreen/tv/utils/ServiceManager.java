/*
 * Holds the one context that the app's services work for. The home screen replaces it through
 * attach.
 */
package com.fennolor.fastscreen.tv.utils;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Knows the screen that the app's services run for: the home screen attaches itself when it is
 * created.
 */
public final class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();
    /**
     * Keeps the screen only weakly, so holding it here never stops it from being collected.
     */
    private WeakReference<Context> attached = new WeakReference<>(null);

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void attach(Context context) {
        attached = new WeakReference<>(context);
    }
}
