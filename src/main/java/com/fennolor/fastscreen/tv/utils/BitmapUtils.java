/*
 * Gives two names to one call: both decodeResource and loadBitmap return
 * BitmapBackgroudUtils.getBitmapFromRes, so every result is RGB_565 with no alpha.
 */
package com.fennolor.fastscreen.tv.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * The background decoder under the names the music players call.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap decodeResource(int resId, Resources res) {
        return BitmapBackgroudUtils.getBitmapFromRes(resId, res);
    }

    public static Bitmap loadBitmap(int resId, Resources res) {
        return decodeResource(resId, res);
    }
}
