package org.fourthline.cling.model;

/** Stand-in for Cling (org.fourthline.cling, served by no registry here): jUPnP's ModelUtil (toTimeString and the other helpers). */
public class ModelUtil extends org.jupnp.model.ModelUtil {
}
