package com.fennolor.fastscreen.tv.eventbusevent;

/**
 * Holds one of the codes below; the code is fixed once constructed.
 */
public class MainActivityEvent {

    public static final int UPDATE_UI = 0x01;
    public static final int PHONE_CONNECTED = 0x02;
    public static final int PHONE_DISCONNECTED = 0x03;

    private int code;

    public MainActivityEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
