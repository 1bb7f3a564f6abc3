package org.fourthline.cling.model.types;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): a service type, jUPnP's ServiceType. */
public class ServiceType extends org.jupnp.model.types.ServiceType {

    public ServiceType(String namespace, String type, int version) {
        super(namespace, type, version);
    }
}
