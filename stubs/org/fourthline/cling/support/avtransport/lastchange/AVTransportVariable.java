// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.avtransport.lastchange;

import org.fourthline.cling.support.lastchange.EventedValue;
import org.fourthline.cling.support.model.TransportAction;

/** AVTransport LastChange values, each one jUPnP's variable of the same name. */
public class AVTransportVariable {

    /**
     * Only four of Cling's AVTransport LastChange variables exist here; each turns its Cling value
     * into jUPnP's type before storing it, TransportState by matching the enum name.
     */
    public static class TransportState
            extends org.jupnp.support.avtransport.lastchange.AVTransportVariable.TransportState
            implements EventedValue<org.jupnp.support.model.TransportState> {

        public TransportState(org.fourthline.cling.support.model.TransportState value) {
            super(org.jupnp.support.model.TransportState.valueOf(value.name()));
        }
    }

    public static class CurrentTransportActions
            extends org.jupnp.support.avtransport.lastchange.AVTransportVariable.CurrentTransportActions
            implements EventedValue<org.jupnp.support.model.TransportAction[]> {

        public CurrentTransportActions(TransportAction[] value) {
            super(TransportAction.toJupnp(value));
        }
    }

    public static class CurrentTrackDuration
            extends org.jupnp.support.avtransport.lastchange.AVTransportVariable.CurrentTrackDuration
            implements EventedValue<String> {

        public CurrentTrackDuration(String value) {
            super(value);
        }
    }

    public static class CurrentMediaDuration
            extends org.jupnp.support.avtransport.lastchange.AVTransportVariable.CurrentMediaDuration
            implements EventedValue<String> {

        public CurrentMediaDuration(String value) {
            super(value);
        }
    }
}
