package org.fourthline.cling.transport;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): a failure of the router (jUPnP's RouterException) as AndroidRouter reports it. */
public class RouterException extends org.jupnp.transport.RouterException {

    public RouterException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
