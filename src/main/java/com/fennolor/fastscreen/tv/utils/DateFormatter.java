/*
 * Formats the current time as year-month-day followed by hours, minutes and seconds on a 24-hour
 * clock, in the device's default time zone.
 */
package com.fennolor.fastscreen.tv.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
@SuppressLint({"SimpleDateFormat", "UseValueOf"})
public class DateFormatter {
    /**
     * 获取当前时间
     */
    public static String formatCurrentTime() {
        Locale locale = new Locale("en_US");
        // A new formatter on each call keeps a SimpleDateFormat, which is not thread-safe, from
        // being shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        return simpleDateFormat.format(new Date());
    }
}
