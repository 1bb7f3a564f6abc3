package com.fennolor.fastscreen.tv.eventbusevent;

/**
 * Holds one of the Event_ codes; the code is fixed once constructed.
 */
public class MainActivityEvent {

    public static final int Event_1 = 0x01;
    public static final int Event_2 = 0x02;
    public static final int Event_3 = 0x03;

    private int code;

    public MainActivityEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
