// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class as a UPnP service (read by AnnotationLocalServiceBinder). */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UpnpService {

    UpnpServiceId serviceId();

    UpnpServiceType serviceType();

    boolean supportsQueryStateVariables() default true;

    /** Types passed as their toString() and built from a String. */
    Class[] stringConvertibleTypes() default {};
}
