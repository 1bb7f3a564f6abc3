// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.android;

import org.fourthline.cling.registry.Registry;
import org.jupnp.UpnpService;
import org.jupnp.controlpoint.ControlPoint;

/** What a client gets when it binds AndroidUpnpServiceImpl: the running jUPnP stack. */
public interface AndroidUpnpService {

    /**
     * Returns jUPnP's UpnpService where Cling's returns its own, and has no getConfiguration() as
     * Cling's interface does.
     */
    UpnpService get();

    Registry getRegistry();

    ControlPoint getControlPoint();
}
