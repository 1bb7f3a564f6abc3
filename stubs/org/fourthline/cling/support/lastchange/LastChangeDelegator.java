// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.lastchange;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

/** A service whose state is evented through a LastChange variable. */
public interface LastChangeDelegator {

    LastChange getLastChange();

    /** Puts the current state of one instance into the given LastChange (the initial event of a subscription). */
    void appendCurrentState(LastChange lc, UnsignedIntegerFourBytes instanceId) throws Exception;

    UnsignedIntegerFourBytes[] getCurrentInstanceIds();
}
