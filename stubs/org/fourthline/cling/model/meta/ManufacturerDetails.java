package org.fourthline.cling.model.meta;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): jUPnP's ManufacturerDetails. */
public class ManufacturerDetails extends org.jupnp.model.meta.ManufacturerDetails {

    public ManufacturerDetails(String manufacturer) {
        super(manufacturer);
    }
}
