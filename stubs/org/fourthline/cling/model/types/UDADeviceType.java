// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.types;

/** A UPnP device type, jUPnP's UDADeviceType. */
public class UDADeviceType extends org.jupnp.model.types.UDADeviceType {

    public UDADeviceType(String type, int version) {
        super(type, version);
    }
}
