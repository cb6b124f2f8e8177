/*
 * Keeps the app's list of devices in one lazily created shared instance. Adding a device keeps
 * names distinct by suffixing duplicates, and lookups go by exact or case-insensitive name. Rooms
 * are just a roomName string on each device, where the empty string means no room. Several methods
 * hand out the live list itself, so changes a caller makes show up here.
 */
package app.remote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorronix.android.irplus.entities.Device;

public class DeviceRegistry
 {
    public static DeviceRegistry instance;
    private List<Device> devices;

    private DeviceRegistry() {
        this.devices = new ArrayList();
    }

    public static DeviceRegistry getInstance() {
        DeviceRegistry instance = DeviceRegistry.instance;
        // Created on the first call, with no locking.
        if (instance == null) {
            instance = new DeviceRegistry();
            DeviceRegistry.instance = instance;
        }
        return instance;
    }

    public void addDevice(final Device device) {
        // A clash is resolved once: a second "TV" becomes "TV_" plus its hash code, and the new
        // name is not checked again.
        if (this.hasDeviceName(device.deviceName)) {
            device.deviceName = device.deviceName + "_" + device.hashCode();
        }
        this.devices.add(device);
    }

    public void addDevices(final List<Device> list) {
        final Iterator<Device> iterator = list.iterator();
        while (iterator.hasNext()) {
            this.addDevice(iterator.next());
        }
    }

    public boolean hasDeviceName(final String name) {
        // Builds a fresh name list on each call, so each check takes time linear in the device
        // count.
        return this.getDeviceNames().contains(name);
    }

    public Device findDeviceIgnoreCase(final String name) {
        for (final Device device : this.devices) {
            // Both sides are lowercased with the default locale and the first match wins; a null
            // name throws when the list is not empty.
            if (device.deviceName.toLowerCase().equals(name.toLowerCase())) {
                return device;
            }
        }
        return null;
    }

    public Device findDeviceByName(final String name) {
        for (final Device device : this.devices) {
            if (device.deviceName.equals(name)) {
                return device;
            }
        }
        return null;
    }

    public List<String> getDeviceNames() {
        final ArrayList<String> list = new ArrayList<String>();
        final Iterator<Device> iterator = this.devices.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next().deviceName);
        }
        return list;
    }

    public List<Device> getDevices() {
        return this.devices;
    }

    public List<Device> getDevicesInRoom(final String roomName) {
        // An empty room name means every device and returns the live list, while any other name
        // returns a new filtered list.
        if (roomName.isEmpty()) {
            return this.devices;
        }
        final ArrayList<Device> list = new ArrayList<Device>();
        for (final Device device : this.devices) {
            if (device.roomName.equals(roomName)) {
                list.add(device);
            }
        }
        return list;
    }

    public List<String> getRoomNames() {
        final ArrayList<String> list = new ArrayList<String>();
        // The empty entry stands for no room and sorts first: rooms "kitchen" and "Attic" give
        // ["", "Attic", "kitchen"]. Names that differ only in case are both kept.
        list.add("");
        final Iterator<Device> iterator = this.devices.iterator();
        while (iterator.hasNext()) {
            final String roomName = iterator.next().roomName;
            if (!roomName.isEmpty() && !list.contains(roomName)) {
                list.add(roomName);
            }
        }
        Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
        return list;
    }

    public void setDevice(final int index, final Device device) {
        this.devices.set(index, device);
    }

    public void clear() {
        this.devices.clear();
    }

    public void removeDevice(final Device device) {
        this.devices.remove(device);
    }

    public void clearRoom(final String roomName) {
        for (final Device device : this.devices) {
            if (roomName.equals(device.roomName)) {
                device.roomName = "";
            }
        }
    }

    public void renameRoom(final String oldRoomName, final String roomName) {
        for (final Device device : this.devices) {
            if (oldRoomName.equals(device.roomName)) {
                device.roomName = roomName;
            }
        }
    }

    public void setDevices(final List<Device> devices) {
        if (devices == null) {
            return;
        }
        // The caller's list is adopted as it is, so later changes through either reference affect
        // both.
        this.devices = devices;
    }

    public void insertFirstDevice(final Device device) {
        // Any device under this fixed name is removed before the new device goes to index 0.
        final Device deviceByName = this.findDeviceByName("\uf0d0");
        if (deviceByName != null) {
            this.devices.remove(deviceByName);
        }
        this.devices.add(0, device);
    }

    public void swapDevices(final Device device, final Device device2) {
        // Both devices must be in the list, because indexOf returns -1 otherwise and swap then
        // throws.
        Collections.swap(this.devices, this.devices.indexOf(device), this.devices.indexOf(device2));
    }
}
