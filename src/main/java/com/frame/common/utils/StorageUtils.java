/*
 * Picks the folder where downloads are stored.
 */
package com.frame.common.utils;

import android.content.Context;

import java.io.File;

/**
 * Where downloads are kept: the external cache folder, else the internal one.
 */
public class StorageUtils {
    public static File getCacheDirectory(Context context) {
        // The external cache is null when external storage is not available, so the code falls
        // back to the internal cache.
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
