// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.model;

/** The UPnP AVTransport actions a transport state allows. */
public enum TransportAction {
    Play, Stop, Pause, Seek, Next, Previous, Record;

    /** jUPnP's constants of the same names (null stays null). */
    public static org.jupnp.support.model.TransportAction[] toJupnp(TransportAction[] actions) {
        if (actions == null) {
            return null;
        }
        org.jupnp.support.model.TransportAction[] result = new org.jupnp.support.model.TransportAction[actions.length];
        for (int i = 0; i < actions.length; i++) {
            result[i] = org.jupnp.support.model.TransportAction.valueOf(actions[i].name());
        }
        return result;
    }
}
