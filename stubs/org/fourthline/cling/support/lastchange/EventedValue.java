package org.fourthline.cling.support.lastchange;

/**
 * Stand-in for Cling (org.fourthline.cling, served by no registry here): a value a LastChange event carries. Every one here is also a jUPnP EventedValue, which
 * jUPnP writes into the LastChange XML.
 */
public interface EventedValue<V> {
}
