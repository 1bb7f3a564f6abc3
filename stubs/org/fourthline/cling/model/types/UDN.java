package org.fourthline.cling.model.types;

import java.util.UUID;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): a device's unique name, jUPnP's UDN. */
public class UDN extends org.jupnp.model.types.UDN {

    public UDN(UUID uuid) {
        super(uuid);
    }
}
