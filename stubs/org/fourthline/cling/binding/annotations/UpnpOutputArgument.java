// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.binding.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A UPnP action's output argument. */
@Retention(RetentionPolicy.RUNTIME)
public @interface UpnpOutputArgument {

    String name();

    String stateVariable() default "";

    /** Getter on the returned object (or on the service, for a void method) that gives the value. */
    String getterName() default "";
}
