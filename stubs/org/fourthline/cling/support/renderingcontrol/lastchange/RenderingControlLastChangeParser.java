package org.fourthline.cling.support.renderingcontrol.lastchange;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): jUPnP's parser and writer of RenderingControl LastChange XML. */
public class RenderingControlLastChangeParser
        extends org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser {
}
