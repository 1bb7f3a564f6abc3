package org.fourthline.cling.transport.spi;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): jUPnP's NetworkAddressFactory, which picks the interfaces and addresses the stack binds. */
public interface NetworkAddressFactory extends org.jupnp.transport.spi.NetworkAddressFactory {
}
