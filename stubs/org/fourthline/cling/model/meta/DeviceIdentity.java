package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.UDN;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): a device's identity, jUPnP's DeviceIdentity. */
public class DeviceIdentity extends org.jupnp.model.meta.DeviceIdentity {

    public DeviceIdentity(UDN udn) {
        super(udn);
    }
}
