/*
 * Wraps a main-looper Handler for screens. Messages reach the screen's callback through a weak
 * reference, while posted Runnables run directly. Every method passes straight through to the
 * inner handler.
 */
package com.jalvivo.lipin.dlna;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler whose queued messages reach the callback only through a weak reference, so
 * they do not keep the screen that owns this handler alive; this handler keeps the callback.
 */
public class WeakHandler {
    private final Handler.Callback callback;
    private final Handler handler;

    public WeakHandler(Handler.Callback callback) {
        // This strong reference keeps the callback alive for as long as this WeakHandler is
        // reachable.
        this.callback = callback;
        final WeakReference<Handler.Callback> ref = new WeakReference<>(callback);
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Handler.Callback target = ref.get();
                // Once the callback is collected, the message counts as unhandled and returns
                // false, so the Handler falls back to its own empty handleMessage.
                return target != null && target.handleMessage(msg);
            }
        });
    }

    public boolean post(Runnable r) {
        return handler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    public boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }
}
