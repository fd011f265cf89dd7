/*
 * Stand-in for the Cling UPnP library (org.teleal.cling): the listener base class the app extends.
 * By default, remote and local additions and removals go to deviceAdded / deviceRemoved, which do
 * nothing.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public class DefaultRegistryListener {

    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
    }

    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        deviceAdded(device);
    }

    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        deviceRemoved(device);
    }

    public void localDeviceAdded(Registry registry, LocalDevice device) {
        deviceAdded(device);
    }

    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        deviceRemoved(device);
    }

    public void deviceAdded(Device device) {
    }

    public void deviceRemoved(Device device) {
    }
}
