// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.model;

/** The audio channels of the UPnP RenderingControl service. */
public enum Channel {
    Master, LF, RF
}
