// Stand-in for seamless-util (Cling's helper library, served by no registry here), handing on to jUPnP 3.0.4.
package org.seamless.util;

import java.util.Map;

/** A MIME type, jUPnP's MimeType. */
public class MimeType extends org.jupnp.util.MimeType {

    public MimeType(String type, String subtype, Map<String, String> parameters) {
        super(type, subtype, parameters);
    }

    /** Parses type/subtype[;parameters]; throws IllegalArgumentException for any other form. */
    public static MimeType valueOf(String s) throws IllegalArgumentException {
        org.jupnp.util.MimeType parsed = org.jupnp.util.MimeType.valueOf(s);
        return new MimeType(parsed.getType(), parsed.getSubtype(), parsed.getParameters());
    }
}
