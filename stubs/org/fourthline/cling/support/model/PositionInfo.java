// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.model;

/** The answer of GetPositionInfo, jUPnP's PositionInfo. */
public class PositionInfo extends org.jupnp.support.model.PositionInfo {

    public PositionInfo() {
    }

    public PositionInfo(long track, String trackDuration, String trackURI, String relTime, String absTime) {
        super(track, trackDuration, trackURI, relTime, absTime);
    }
}
