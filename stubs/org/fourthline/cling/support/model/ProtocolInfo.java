// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

/** A DLNA protocol info entry (http-get:*:type/subtype:*), jUPnP's ProtocolInfo. */
public class ProtocolInfo extends org.jupnp.support.model.ProtocolInfo {

    public ProtocolInfo(MimeType contentFormatMimeType) {
        super(contentFormatMimeType);
    }
}
