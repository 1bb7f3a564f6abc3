// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling;

import org.fourthline.cling.model.types.ServiceType;

/** The settings of a UPnP stack, jUPnP's UpnpServiceConfiguration. */
public interface UpnpServiceConfiguration extends org.jupnp.UpnpServiceConfiguration {

    /**
     * The other settings come from jUPnP's interface; Cling's own interface extends no jUPnP type.
     */
    @Override
    ServiceType[] getExclusiveServiceTypes();
}
