// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.lastchange;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.support.lastchange.LastChangeParser;

/**
 * Runs a LastChangeDelegator service for jUPnP. A subscriber's initial event carries the service's
 * current state (appendCurrentState); the values later set on the service's LastChange are sent to the
 * subscribers through jUPnP's GENA eventing, gathered into one event at most every 500 ms.
 */
public class LastChangeAwareServiceManager<T extends LastChangeDelegator> extends DefaultServiceManager<T> {

    private static final long FIRE_DELAY_MILLIS = 500;

    /**
     * One daemon thread, shared by every manager, sends all delayed events.
     */
    private static final ScheduledExecutorService FIRING = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cling-lastchange");
        t.setDaemon(true);
        return t;
    });

    protected final LastChangeParser lastChangeParser;
    private final AtomicBoolean firePending = new AtomicBoolean();

    public LastChangeAwareServiceManager(LocalService<T> localService, LastChangeParser lastChangeParser) {
        super(localService);
        this.lastChangeParser = lastChangeParser;
    }

    @Override
    protected void init() {
        super.init();
        // Cling sends nothing until fireLastChange is called; this hook fires it 500 ms after the
        // first change, so later changes in that window share one event.
        serviceImpl.getLastChange().onChange = () -> {
            if (firePending.compareAndSet(false, true)) {
                FIRING.schedule(() -> {
                    firePending.set(false);
                    fireLastChange();
                }, FIRE_DELAY_MILLIS, TimeUnit.MILLISECONDS);
            }
        };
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
