package com.fennolor.fastscreen.tv.socket;

import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

/**
 * Stand-in for the device's input service under Robolectric, where injected events go nowhere:
 * an event injected through Instrumentation reaches the app's windows as Robolectric dispatches it.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class InputStandIn extends ShadowInputManagerGlobal {

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) {
        return ShadowUiAutomation.injectInputEvent(event);
    }

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) {
        return ShadowUiAutomation.injectInputEvent(event);
    }
}
