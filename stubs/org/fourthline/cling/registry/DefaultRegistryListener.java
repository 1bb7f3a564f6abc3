package org.fourthline.cling.registry;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): jUPnP's DefaultRegistryListener (does nothing until a method is overridden). */
public class DefaultRegistryListener extends org.jupnp.registry.DefaultRegistryListener {
}
