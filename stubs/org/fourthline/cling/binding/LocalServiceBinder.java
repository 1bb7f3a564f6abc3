package org.fourthline.cling.binding;

import org.fourthline.cling.model.meta.LocalService;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): reads the UPnP service that a class describes. */
public interface LocalServiceBinder {

    LocalService read(Class<?> clazz);
}
