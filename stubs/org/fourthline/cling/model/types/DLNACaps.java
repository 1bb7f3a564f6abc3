package org.fourthline.cling.model.types;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): DLNA capabilities, jUPnP's DLNACaps. */
public class DLNACaps extends org.jupnp.model.types.DLNACaps {

    public DLNACaps(String[] caps) {
        super(caps);
    }
}
