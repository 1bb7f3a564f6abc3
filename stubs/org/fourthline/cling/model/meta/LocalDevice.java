// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.types.UDADeviceType;

/**
 * A device this program offers on the network. It builds the jUPnP device that the registry
 * announces (SSDP) and describes (HTTP); validation errors come back as Cling's ValidationException.
 */
public class LocalDevice {

    /**
     * Unlike Cling's LocalDevice, itself a Device, this class only wraps jUPnP's device for
     * toJupnp.
     */
    private final org.jupnp.model.meta.LocalDevice device;

    public LocalDevice(DeviceIdentity identity, UDADeviceType type, DeviceDetails details, LocalService[] services)
            throws ValidationException {
        try {
            device = new org.jupnp.model.meta.LocalDevice(identity, type, details, services);
        } catch (org.jupnp.model.ValidationException e) {
            throw new ValidationException(e.getMessage() + " " + e.getErrors(), e);
        }
    }

    /** The jUPnP device this one hands on to the registry. */
    public org.jupnp.model.meta.LocalDevice toJupnp() {
        return device;
    }
}
