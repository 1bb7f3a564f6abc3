// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.UDN;

/** A device's identity, jUPnP's DeviceIdentity. */
public class DeviceIdentity extends org.jupnp.model.meta.DeviceIdentity {

    public DeviceIdentity(UDN udn) {
        super(udn);
    }
}
