// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.LocalDevice;

/** jUPnP's Registry, which also takes Cling's LocalDevice: added, it is announced and served. */
public interface Registry extends org.jupnp.registry.Registry {

    void addDevice(LocalDevice localDevice);
}
