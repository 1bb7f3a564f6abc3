// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.types;

/** A service type, jUPnP's ServiceType. */
public class ServiceType extends org.jupnp.model.types.ServiceType {

    public ServiceType(String namespace, String type, int version) {
        super(namespace, type, version);
    }
}
