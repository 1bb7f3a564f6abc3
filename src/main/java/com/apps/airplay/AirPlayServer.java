/*
 * Holds the AirPlay port as plain state: start sets it from resources, getPort reads it and stop
 * clears it.
 */
package com.apps.airplay;

import com.structure.androidlib.frame.activity.AbstractBaseApplication;

/**
 * The AirPlay service's TCP port: startServer takes it from the setting airplay_port
 * (res/values/airplay.xml), RaopServer hands it to the native server that listens on it.
 */
public class AirPlayServer {
    private int mPort;

    public void startServer() {
        // The resource is read again on every start, so the application context must already be
        // set.
        mPort = AbstractBaseApplication.appContext.getResources().getInteger(R.integer.airplay_port);
    }

    public int getPort() {
        return mPort;
    }

    public void stopServer() {
        // After a stop the port is 0, as it was before the first start.
        mPort = 0;
    }
}
