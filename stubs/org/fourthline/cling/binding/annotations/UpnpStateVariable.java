// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A UPnP state variable; its attributes mean what jUPnP's annotation of the same name says. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface UpnpStateVariable {

    /**
     * Applies to fields only and lacks allowedValues, step and event-rate attributes, while
     * Cling's annotation also marks getter methods.
     */
    String name() default "";

    String datatype() default "";

    String defaultValue() default "";

    Class allowedValuesEnum() default void.class;

    long allowedValueMinimum() default 0;

    long allowedValueMaximum() default 0;

    boolean sendEvents() default true;
}
