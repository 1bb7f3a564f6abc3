// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.binding.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A service id of the UPnP forum's namespace. */
@Retention(RetentionPolicy.RUNTIME)
public @interface UpnpServiceId {

    /**
     * Cling's annotation also has namespace(); here there is only value().
     */
    String value();
}
