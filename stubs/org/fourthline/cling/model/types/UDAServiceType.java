package org.fourthline.cling.model.types;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): a service type of the UPnP forum's namespace, version 1. */
public class UDAServiceType extends ServiceType {

    public UDAServiceType(String type) {
        super(org.jupnp.model.types.UDAServiceType.DEFAULT_NAMESPACE, type, 1);
    }
}
