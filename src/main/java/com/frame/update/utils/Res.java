/*
 * Looks up ids in the app's own package by name. getIdentifier returns 0 when there is no such
 * resource.
 */
package com.frame.update.utils;

import android.content.Context;

/**
 * Looks the app's resources up by name.
 */
public class Res {
    public static int layout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
