// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.binding;

import org.fourthline.cling.model.meta.LocalService;

/** Reads the UPnP service that a class describes. */
public interface LocalServiceBinder {

    /**
     * Cling's interface also has a read that takes the id, type, query support and convertible
     * types as arguments; only the class-only read exists here.
     */
    LocalService read(Class<?> clazz);
}
