// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DLNACaps;
import org.fourthline.cling.model.types.DLNADoc;

/** The details a device description carries, jUPnP's DeviceDetails. */
public class DeviceDetails extends org.jupnp.model.meta.DeviceDetails {

    public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails, ModelDetails modelDetails) {
        super(friendlyName, manufacturerDetails, modelDetails);
    }

    public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails, ModelDetails modelDetails,
                         DLNADoc[] dlnaDocs, DLNACaps dlnaCaps) {
        super(friendlyName, manufacturerDetails, modelDetails, dlnaDocs, dlnaCaps);
    }
}
