/*
 * Supplies the Android UPnP service with its own configuration and router. The configuration swaps
 * in AndroidNetworkAddressFactory for the given stream listen port and returns a fixed list of
 * exclusive service types. The router is a ClientAndroidRouter, which reacts to connectivity and
 * hotspot broadcasts. The four string constants build that type list and give other code the UPnP
 * service names.
 */
package com.talsarex.fastcast.dlna;

import android.content.Context;

import com.talsarex.fastcast.dlna.android.AndroidNetworkAddressFactory;
import com.talsarex.fastcast.dlna.android.ClientAndroidRouter;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidRouter;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.protocol.ProtocolFactory;
import org.fourthline.cling.transport.spi.NetworkAddressFactory;

public class FastCastUpnpService extends AndroidUpnpServiceImpl {

    /**
     * Plain UPnP service names; each is wrapped in a UDAServiceType below, so renaming one changes
     * which service type is listed.
     */
    public static final String AVTransport = "AVTransport";
    public static final String ContentDirectory = "ContentDirectory";
    public static final String RenderingControl = "RenderingControl";
    public static final String ConnectionManager = "ConnectionManager";

    @Override
    protected UpnpServiceConfiguration createConfiguration() {
        return new AndroidUpnpServiceConfiguration() {

            @Override
            protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort) {
                return new AndroidNetworkAddressFactory(streamListenPort);
            }

            @Override
            public ServiceType[] getExclusiveServiceTypes() {
                // Exactly these four UDA service types are returned as exclusive; the trailing
                // comma inside the array initializer is legal Java.
                return new UDAServiceType[]{new UDAServiceType(AVTransport), new UDAServiceType(ContentDirectory),
                        new UDAServiceType(RenderingControl), new UDAServiceType(ConnectionManager),};
            }

        };
    }

    @Override
    protected AndroidRouter createRouter(UpnpServiceConfiguration configuration,
                                         ProtocolFactory protocolFactory, Context context) {
        return new ClientAndroidRouter(configuration, protocolFactory, context);
    }

}
