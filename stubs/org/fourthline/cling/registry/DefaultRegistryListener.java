// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.registry;

/** jUPnP's DefaultRegistryListener (does nothing until a method is overridden). */
public class DefaultRegistryListener extends org.jupnp.registry.DefaultRegistryListener {
}
