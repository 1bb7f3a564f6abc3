// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.transport.spi;

/** jUPnP's NetworkAddressFactory, which picks the interfaces and addresses the stack binds. */
public interface NetworkAddressFactory extends org.jupnp.transport.spi.NetworkAddressFactory {
}
