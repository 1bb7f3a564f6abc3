package com.frame;

import com.frame.ip.ServerCallback;

/**
 * Picks the first backend server that answers.
 */
public interface IPManger {
    /** The server picked last (kept across starts), or "" when none answered. */
    String getBestIP();

    /** Probes the servers in turn and reports the first that answers. */
    void serverDetection(ServerCallback serverCallback);
}
