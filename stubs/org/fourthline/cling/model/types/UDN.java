// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.types;

import java.util.UUID;

/** A device's unique name, jUPnP's UDN. */
public class UDN extends org.jupnp.model.types.UDN {

    public UDN(UUID uuid) {
        super(uuid);
    }
}
