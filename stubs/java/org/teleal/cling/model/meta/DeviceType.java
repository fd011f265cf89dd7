/*
 * Stand-in for the Cling UPnP library (org.teleal.cling): a device's type, read from a
 * deviceType such as "urn:schemas-upnp-org:device:DigitalSecurityCamera:1".
 */
package org.teleal.cling.model.meta;

public class DeviceType {

    private final String type;

    public DeviceType(String deviceType) {
        String[] parts = deviceType.trim().split(":");
        // urn:<domain>:device:<type>:<version>
        this.type = parts.length == 5 ? parts[3] : deviceType.trim();
    }

    /** The bare type, e.g. "DigitalSecurityCamera". */
    public String getType() {
        return type;
    }
}
