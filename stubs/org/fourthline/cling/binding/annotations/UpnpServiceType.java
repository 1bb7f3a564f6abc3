// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.binding.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A service type of the UPnP forum's namespace. */
@Retention(RetentionPolicy.RUNTIME)
public @interface UpnpServiceType {

    /**
     * Cling's annotation also has namespace(); here there are only value and version.
     */
    String value();

    int version() default 1;
}
