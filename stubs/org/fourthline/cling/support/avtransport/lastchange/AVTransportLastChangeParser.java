package org.fourthline.cling.support.avtransport.lastchange;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): jUPnP's parser and writer of AVTransport LastChange XML. */
public class AVTransportLastChangeParser extends org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser {
}
