/*
 * Stand-in for the Cling UPnP library (org.teleal.cling): a UPnP device (type, details, UDN).
 */
package org.teleal.cling.model.meta;

public abstract class Device {

    private final String udn;
    private final DeviceType type;
    private final DeviceDetails details;

    protected Device(String udn, DeviceType type, DeviceDetails details) {
        this.udn = udn;
        this.type = type;
        this.details = details;
    }

    /** The device's unique name (UDN), e.g. "uuid:..."; the registry keys devices by it. */
    public String getUdn() {
        return udn;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }
}
