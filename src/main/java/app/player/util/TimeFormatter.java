/*
 * Turns a millisecond count into a clock string, with each field zero-padded to two digits.
 */
package app.player.util;

public class TimeFormatter {
    //时间转化成"mm:ss"或"hh:mm:ss"
    public static String formatTime(long time) {
        int seconds = new Long(time ).intValue() / 1000;

        if( seconds <= 0 ){
            return "00:00";
        }

        // Under one hour the result is mm:ss, e.g. 125000 ms gives 02:05; 3725000 ms gives
        // 01:02:05; anything under one second gives 00:00.
        int min = seconds / 60;
        if (min < 60) {
            int sec = seconds % 60;
            return padTwoDigits(min) + ":" + padTwoDigits(sec);
        } else {
            int hour = min / 60;
            if (hour > 99) {
                return "99:59:59";
            }
            min = min % 60;
            int sec = seconds - hour * 3600 - min * 60;
            return padTwoDigits(hour) + ":" + padTwoDigits(min) + ":" + padTwoDigits(sec);
        }
    }

    public static String padTwoDigits(int num) {
        return num >= 0 && num < 10 ? "0" + Integer.toString(num) : num + "";
    }
}
