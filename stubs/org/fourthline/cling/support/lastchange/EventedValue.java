// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.lastchange;

/**
 * A value a LastChange event carries. Every one here is also a jUPnP EventedValue, which
 * jUPnP writes into the LastChange XML.
 */
public interface EventedValue<V> {
}
