// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.transport.impl;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.fourthline.cling.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.InitializationException;

/**
 * jUPnP's NetworkAddressFactoryImpl. Its setting is jUPnP's system property
 * org.jupnp.network.useInterfaces (a comma-separated list of interface names): an interface named
 * there is used even when it is the loopback, so "lo" keeps SSDP and HTTP on this machine.
 */
public class NetworkAddressFactoryImpl extends org.jupnp.transport.impl.NetworkAddressFactoryImpl
        implements NetworkAddressFactory {

    public NetworkAddressFactoryImpl(int streamListenPort) throws InitializationException {
        super(streamListenPort, 0);
    }

    @Override
    protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
        if (iface.isLoopback() && useInterfaces.contains(iface.getName())) {
            return iface.isUp();
        }
        return super.isUsableNetworkInterface(iface);
    }

    @Override
    protected boolean isUsableAddress(NetworkInterface networkInterface, InetAddress address) {
        if (address.isLoopbackAddress() && address instanceof Inet4Address
                && useInterfaces.contains(networkInterface.getName())) {
            return true;
        }
        return super.isUsableAddress(networkInterface, address);
    }
}
