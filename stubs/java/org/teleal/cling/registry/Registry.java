/*
 * Stand-in for the Cling UPnP library (org.teleal.cling): the registry of the devices found.
 * Adding a device that is not known yet (by UDN) tells every listener still registered
 * (remoteDeviceAdded), on the thread that adds it.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {

    private final List<DefaultRegistryListener> listeners = new CopyOnWriteArrayList<DefaultRegistryListener>();
    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();

    public void addListener(DefaultRegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DefaultRegistryListener listener) {
        listeners.remove(listener);
    }

    public synchronized Collection<Device> getDevices() {
        return new ArrayList<Device>(devices.values());
    }

    /** Used by the control point's search. */
    public void addDevice(RemoteDevice device) {
        synchronized (this) {
            if (devices.put(device.getUdn(), device) != null) {
                return; // known already: updated, listeners not told again
            }
        }
        for (DefaultRegistryListener listener : listeners) {
            if (listeners.contains(listener)) {
                listener.remoteDeviceAdded(this, device);
            }
        }
    }
}
