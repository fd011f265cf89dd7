/*
 * Stand-in for the Cling UPnP library (org.teleal.cling): a device served by the app itself.
 * The app only names this type in listener callbacks; nothing here creates one.
 */
package org.teleal.cling.model.meta;

public class LocalDevice extends Device {

    public LocalDevice(String udn, DeviceType type, DeviceDetails details) {
        super(udn, type, details);
    }
}
