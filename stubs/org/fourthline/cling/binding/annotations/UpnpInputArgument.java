// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A UPnP action's input argument. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface UpnpInputArgument {

    /**
     * Has no aliases() as Cling's annotation does, so an input argument answers to its name alone.
     */
    String name();

    /** Defaults to the argument's name, then A_ARG_TYPE_ and the name. */
    String stateVariable() default "";
}
