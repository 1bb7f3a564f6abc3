package org.fourthline.cling.android;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.registry.Registry;
import org.jupnp.UpnpService;
import org.jupnp.controlpoint.ControlPoint;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): what a client gets when it binds AndroidUpnpServiceImpl: the running jUPnP stack. */
public interface AndroidUpnpService {

    UpnpService get();

    UpnpServiceConfiguration getConfiguration();

    Registry getRegistry();

    ControlPoint getControlPoint();
}
