// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.meta;

/** jUPnP's ModelDetails. */
public class ModelDetails extends org.jupnp.model.meta.ModelDetails {

    public ModelDetails(String modelName, String modelDescription, String modelNumber) {
        super(modelName, modelDescription, modelNumber);
    }

    public ModelDetails(String modelName, String modelDescription, String modelNumber, String modelURI) {
        super(modelName, modelDescription, modelNumber, modelURI);
    }
}
