/*
 * Decodes drawable resources as RGB_565 bitmaps, which carry no alpha, instead of the usual
 * ARGB_8888. The drawable variant wraps the same bitmap with the given resources. For example, a
 * 1920×1080 picture takes about 4.1 MB instead of 8.3 MB.
 */
package com.fennolor.fastscreen.tv.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * Decodes large background pictures with two bytes a pixel, to spare the TV's memory.
 */
public final class BitmapBackgroudUtils {
    private BitmapBackgroudUtils() {
    }

    public static Bitmap getBitmapFromRes(int resId, Resources res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static BitmapDrawable getBitmapDrawableFromRes(int resId, Resources res) {
        return new BitmapDrawable(res, getBitmapFromRes(resId, res));
    }
}
