/*
 * Stand-in for the Cling UPnP library (org.teleal.cling): the details of a device description
 * that the app reads.
 */
package org.teleal.cling.model.meta;

import java.net.URI;
import java.net.URL;

public class DeviceDetails {

    private final URL baseURL;
    private final String serialNumber;
    private final String upc;
    private final URI presentationURI;
    private final ModelDetails modelDetails;

    public DeviceDetails(URL baseURL, String serialNumber, String upc, URI presentationURI,
            ModelDetails modelDetails) {
        this.baseURL = baseURL;
        this.serialNumber = serialNumber;
        this.upc = upc;
        this.presentationURI = presentationURI;
        this.modelDetails = modelDetails;
    }

    public URL getBaseURL() {
        return baseURL;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getUpc() {
        return upc;
    }

    /** The presentationURL, made absolute against the base URL; null when the description has none. */
    public URI getPresentationURI() {
        return presentationURI;
    }

    public ModelDetails getModelDetails() {
        return modelDetails;
    }
}
