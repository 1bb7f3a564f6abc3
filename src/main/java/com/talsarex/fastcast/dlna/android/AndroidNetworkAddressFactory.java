/*
 * The UPnP library's network address factory, built with the port that its stream server listens
 * on; all other behaviour is inherited.
 */
package com.talsarex.fastcast.dlna.android;

import org.fourthline.cling.transport.impl.NetworkAddressFactoryImpl;

/**
 * The interfaces and addresses the FastCast renderer's UPnP stack binds, with its HTTP server on
 * the given port.
 */
public class AndroidNetworkAddressFactory extends NetworkAddressFactoryImpl {

    public AndroidNetworkAddressFactory(int streamListenPort) {
        super(streamListenPort);
    }
}
