// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model;

/** jUPnP's ModelUtil (toTimeString and the other helpers). */
public class ModelUtil extends org.jupnp.model.ModelUtil {
}
