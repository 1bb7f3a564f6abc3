// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.meta;

/** jUPnP's ManufacturerDetails. */
public class ManufacturerDetails extends org.jupnp.model.meta.ManufacturerDetails {

    public ManufacturerDetails(String manufacturer) {
        super(manufacturer);
    }
}
