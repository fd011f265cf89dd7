/*
 * Stand-in for the Cling UPnP library (org.teleal.cling): a device's model name and description.
 */
package org.teleal.cling.model.meta;

public class ModelDetails {

    private final String modelName;
    private final String modelDescription;

    public ModelDetails(String modelName, String modelDescription) {
        this.modelName = modelName;
        this.modelDescription = modelDescription;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelDescription() {
        return modelDescription;
    }
}
