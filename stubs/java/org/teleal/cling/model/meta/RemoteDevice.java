/*
 * Stand-in for the Cling UPnP library (org.teleal.cling): a device found on the network
 * (built by the control point's search from a device description).
 */
package org.teleal.cling.model.meta;

public class RemoteDevice extends Device {

    public RemoteDevice(String udn, DeviceType type, DeviceDetails details) {
        super(udn, type, details);
    }
}
