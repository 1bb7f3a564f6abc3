/*
 * Publishes the application context in a static field once onCreate has run; before that, the
 * field is null.
 */
package com.structure.androidlib.frame.activity;

import android.app.Application;
import android.content.Context;

/**
 * Base of the application: keeps the one application context that the whole program reads.
 */
public abstract class AbstractBaseApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
