// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.transport;

/** A failure of the router (jUPnP's RouterException) as AndroidRouter reports it. */
public class RouterException extends org.jupnp.transport.RouterException {

    public RouterException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
