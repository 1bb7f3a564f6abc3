package org.fourthline.cling.model.types;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): a DLNA device class and version, jUPnP's DLNADoc (its Version is jUPnP's). */
public class DLNADoc extends org.jupnp.model.types.DLNADoc {

    public DLNADoc(String devClass, Version version) {
        super(devClass, version);
    }
}
