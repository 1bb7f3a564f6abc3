package org.fourthline.cling;

import org.fourthline.cling.model.types.ServiceType;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): the settings of a UPnP stack, jUPnP's UpnpServiceConfiguration. */
public interface UpnpServiceConfiguration extends org.jupnp.UpnpServiceConfiguration {

    @Override
    ServiceType[] getExclusiveServiceTypes();
}
