package org.fourthline.cling.protocol;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): jUPnP's ProtocolFactory, which makes the SSDP, description, control and GENA protocols. */
public interface ProtocolFactory extends org.jupnp.protocol.ProtocolFactory {
}
