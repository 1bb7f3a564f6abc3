package org.fourthline.cling.model.types;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): a UPnP device type, jUPnP's UDADeviceType. */
public class UDADeviceType extends org.jupnp.model.types.UDADeviceType {

    public UDADeviceType(String type, int version) {
        super(type, version);
    }
}
