// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.protocol;

/** jUPnP's ProtocolFactory, which makes the SSDP, description, control and GENA protocols. */
public interface ProtocolFactory extends org.jupnp.protocol.ProtocolFactory {
}
