// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.model;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

/** The answer of GetMediaInfo, jUPnP's MediaInfo. */
public class MediaInfo extends org.jupnp.support.model.MediaInfo {

    public MediaInfo() {
    }

    public MediaInfo(String currentURI, String currentURIMetaData, UnsignedIntegerFourBytes numberOfTracks,
                     String mediaDuration, StorageMedium playMedium) {
        super(currentURI, currentURIMetaData, numberOfTracks.toJupnp(), mediaDuration,
                org.jupnp.support.model.StorageMedium.valueOf(playMedium.name()));
    }
}
