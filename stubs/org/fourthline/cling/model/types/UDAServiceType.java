// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.types;

/** A service type of the UPnP forum's namespace, version 1. */
public class UDAServiceType extends ServiceType {

    public UDAServiceType(String type) {
        super(org.jupnp.model.types.UDAServiceType.DEFAULT_NAMESPACE, type, 1);
    }
}
