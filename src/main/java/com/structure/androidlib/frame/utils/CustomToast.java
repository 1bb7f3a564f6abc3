/*
 * Keeps the last toast in a static field and cancels it before showing the next, so quick calls
 * never queue toasts.
 */
package com.structure.androidlib.frame.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new text replaces the one still on screen.
 */
public final class CustomToast {
    private static Toast toast;

    private CustomToast() {
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the toast from holding on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
