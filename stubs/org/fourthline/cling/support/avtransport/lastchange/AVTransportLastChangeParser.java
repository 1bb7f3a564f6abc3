// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.avtransport.lastchange;

/** jUPnP's parser and writer of AVTransport LastChange XML. */
public class AVTransportLastChangeParser extends org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser {
}
