/*
 * Replaces InputManagerGlobal's injection so that an event the app injects reaches its windows.
 * Both overloads end in the same path: ShadowUiAutomation dispatches the event on the main looper,
 * and the injecting thread blocks until the dispatch returns its result.
 */
package com.fennolor.fastscreen.tv.socket;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.concurrent.FutureTask;

/**
 * Stand-in for the device's input service under Robolectric, where injected events go nowhere:
 * an event injected through Instrumentation reaches the app's windows on the main thread, as
 * Robolectric dispatches it, and the injecting thread waits for it.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class InputStandIn extends ShadowInputManagerGlobal {

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) throws Exception {
        // The FutureTask carries the dispatch result, or its exception, back to the caller.
        FutureTask<Boolean> dispatch = new FutureTask<>(() -> ShadowUiAutomation.injectInputEvent(event));
        new Handler(Looper.getMainLooper()).post(dispatch);
        // Blocks until the main looper runs the task. The call must therefore come from another
        // thread while something turns the main looper, as Phone.until does.
        return dispatch.get();
    }

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) throws Exception {
        // targetUid is dropped, and the event goes the same way as in the two-argument call.
        return injectInputEvent(event, mode);
    }
}
