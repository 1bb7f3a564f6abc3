package org.fourthline.cling.support.lastchange;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.support.lastchange.LastChangeParser;

/**
 * Stand-in for Cling (org.fourthline.cling, served by no registry here): runs a LastChangeDelegator service for jUPnP. A subscriber's initial event carries the service's
 * current state (appendCurrentState); every value later set on the service's LastChange is fired to the
 * subscribers, off the caller's thread, through jUPnP's GENA eventing.
 */
public class LastChangeAwareServiceManager<T extends LastChangeDelegator> extends DefaultServiceManager<T> {

    private static final ExecutorService FIRING = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cling-lastchange");
        t.setDaemon(true);
        return t;
    });

    protected final LastChangeParser lastChangeParser;

    public LastChangeAwareServiceManager(LocalService<T> localService, LastChangeParser lastChangeParser) {
        super(localService);
        this.lastChangeParser = lastChangeParser;
    }

    @Override
    protected void init() {
        super.init();
        serviceImpl.getLastChange().onChange = () -> FIRING.execute(this::fireLastChange);
    }

    public void fireLastChange() {
        lock();
        try {
            getImplementation().getLastChange().fire(getPropertyChangeSupport());
        } finally {
            unlock();
        }
    }

    @Override
    protected Collection<StateVariableValue> readInitialEventedStateVariableValues() throws Exception {
        LastChange lc = new LastChange(lastChangeParser);
        UnsignedIntegerFourBytes[] ids = getImplementation().getCurrentInstanceIds();
        for (UnsignedIntegerFourBytes id : ids.length > 0 ? ids : new UnsignedIntegerFourBytes[]{new UnsignedIntegerFourBytes(0)}) {
            getImplementation().appendCurrentState(lc, id);
        }
        return Collections.singletonList(new StateVariableValue(getService().getStateVariable("LastChange"), lc.toString()));
    }
}
