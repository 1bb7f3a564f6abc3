// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.types;

/** DLNA capabilities, jUPnP's DLNACaps. */
public class DLNACaps extends org.jupnp.model.types.DLNACaps {

    public DLNACaps(String[] caps) {
        super(caps);
    }
}
