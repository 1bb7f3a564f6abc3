// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.lastchange;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.lastchange.LastChangeParser;

/**
 * jUPnP's LastChange. Once a LastChangeAwareServiceManager runs the service that owns it, each
 * value set here is sent to the subscribers of the service's LastChange variable.
 */
public class LastChange extends org.jupnp.support.lastchange.LastChange {

    /** Set by LastChangeAwareServiceManager: fires this LastChange to the service's subscribers. */
    volatile Runnable onChange;

    public LastChange(LastChangeParser parser) {
        super(parser);
    }

    public void setEventedValue(UnsignedIntegerFourBytes instanceID, EventedValue<?>... values) {
        org.jupnp.support.lastchange.EventedValue<?>[] jupnpValues = new org.jupnp.support.lastchange.EventedValue<?>[values.length];
        for (int i = 0; i < values.length; i++) {
            jupnpValues[i] = (org.jupnp.support.lastchange.EventedValue<?>) values[i];
        }
        setEventedValue(instanceID.toJupnp(), jupnpValues);
    }

    @Override
    public synchronized void setEventedValue(org.jupnp.model.types.UnsignedIntegerFourBytes instanceID,
                                             org.jupnp.support.lastchange.EventedValue<?>... values) {
        super.setEventedValue(instanceID, values);
        // Unlike Cling, whose LastChange only stores values until fire is called, a non-empty set
        // here also runs the hook LastChangeAwareServiceManager installs.
        Runnable fire = onChange;
        if (fire != null && values.length > 0) {
            fire.run();
        }
    }
}
