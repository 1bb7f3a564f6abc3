// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model;

import org.fourthline.cling.model.meta.LocalService;

/** jUPnP's DefaultServiceManager, which holds a local service's implementation and runs its actions. */
public class DefaultServiceManager<T> extends org.jupnp.model.DefaultServiceManager<T> {

    /**
     * Cling's class also has a constructor that takes only the service; here the class must be
     * passed as well.
     */
    public DefaultServiceManager(LocalService<T> service, Class<T> serviceClass) {
        super(service, serviceClass);
    }
}
