/*
 * Formats a millisecond duration as MM:SS or HH:MM:SS, with unitFormat padding each field to two
 * digits.
 */
package com.apps.player.utils;

public class TimeUtils {

    public static String unitFormat(int i)
    {
        String retStr;
        // Only 0 to 9 get a leading zero; negatives and values of 10 or more print as they are.
        if (i >= 0 && i < 10)
        {
            retStr = "0" + Integer.toString(i);
        }
        else
        {
            retStr = "" + i;
        }
        return retStr;
    }

    public static String secToTime(long millis)
    {
        int Hour;
        int Min;
        int Sec;
        int time = (int) millis / 1000;
        String timeStr;
        if (time <= 0)
            return "00:00";
        else
        {
            Min = time / 60;
            if (Min < 60)
            {
                Sec = time % 60;
                timeStr = unitFormat(Min) + ":" + unitFormat(Sec);
            }
            else
            {
                // Example: 3,725,000 ms is 3725 s, or 62 min, so 1 hour, 2 min and 5 s gives
                // 01:02:05. A value of 100 hours or more is capped.
                Hour = Min / 60;
                if (Hour > 99) {
                    return "99:59:59";
                }
                Min = Min % 60;
                Sec = time - (Hour * 3600) - (Min * 60);
                timeStr = unitFormat(Hour) + ":" + unitFormat(Min) + ":" + unitFormat(Sec);
            }
        }
        return timeStr;
    }
}
