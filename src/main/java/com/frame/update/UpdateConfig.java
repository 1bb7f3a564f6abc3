/*
 * Holds the state of the last update offer in statics: whether it is forced, and the download
 * state set through setState.
 */
package com.frame.update;

/**
 * The state of the last update offer: whether it is forced, and the download state (0 idle,
 * 2 downloading).
 */
public class UpdateConfig {
    public static boolean isFroceUpdate = false;
    private static int state = 0;

    public static void setState(int newState) {
        state = newState;
    }
}
