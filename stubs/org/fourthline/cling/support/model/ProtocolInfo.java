package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): a DLNA protocol info entry (http-get:*:type/subtype:*), jUPnP's ProtocolInfo. */
public class ProtocolInfo extends org.jupnp.support.model.ProtocolInfo {

    public ProtocolInfo(MimeType contentFormatMimeType) {
        super(contentFormatMimeType);
    }
}
