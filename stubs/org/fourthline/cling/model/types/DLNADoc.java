// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.types;

/** A DLNA device class and version, jUPnP's DLNADoc (its Version is jUPnP's). */
public class DLNADoc extends org.jupnp.model.types.DLNADoc {

    public DLNADoc(String devClass, Version version) {
        super(devClass, version);
    }
}
