// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.renderingcontrol.lastchange;

/** jUPnP's parser and writer of RenderingControl LastChange XML. */
public class RenderingControlLastChangeParser
        extends org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser {
}
