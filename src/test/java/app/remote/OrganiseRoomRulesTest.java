/*
 * Tests the room rules of DeviceRegistry against a fresh singleton. The registry sorts room names
 * ignoring case but keeps names that differ only in case as separate rooms. It answers the global
 * room "" with its own device list, and clears and renames rooms by exact name.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.List;

import net.lorronix.android.irplus.entities.Device;

/**
 * The room rules the rooms screen and the rooms drawer rest on: the global list ("") comes first and
 * holds every device; rooms are sorted ignoring case but matched, cleared and renamed exactly.
 */
public class OrganiseRoomRulesTest {
    /**
     * Builds a device with only a name and a room set.
     */
    private static Device device(String name, String room) {
        Device device = new Device();
        device.deviceName = name;
        device.roomName = room;
        return device;
    }

    @Test
    public void roomsAreSortedIgnoringCaseAndMatchedExactly() {
        // Clearing the static instance makes getInstance build a new registry, so no devices from
        // other tests remain.
        DeviceRegistry.instance = null;
        DeviceRegistry registry = DeviceRegistry.getInstance();
        registry.addDevice(device("TV", "kitchen"));
        registry.addDevice(device("Radio", "Bath"));
        registry.addDevice(device("Lamp", "bath"));
        registry.addDevice(device("Fan", ""));

        // "Bath" and "bath" both stay as separate rooms, sorted together, and "" comes first.
        assertEquals(List.of("", "Bath", "bath", "kitchen"), registry.getRoomNames());
        // For "" the registry returns the very same list object as getDevices, not a filtered
        // copy.
        assertSame(registry.getDevices(), registry.getDevicesInRoom(""));
        // Matching is exact, so "bath" yields Lamp but not Radio, whose room is "Bath".
        assertEquals(List.of(registry.findDeviceByName("Lamp")), registry.getDevicesInRoom("bath"));

        // Clearing "bath" moves Lamp to "" and leaves "Bath" untouched. Renaming "kitchen" to
        // "Attic" moves TV, giving "", "Attic", "Bath".
        registry.clearRoom("bath");
        registry.renameRoom("kitchen", "Attic");
        assertEquals(List.of("", "Attic", "Bath"), registry.getRoomNames());
        assertEquals("", registry.findDeviceByName("Lamp").roomName);
        assertEquals("Bath", registry.findDeviceByName("Radio").roomName);
    }
}
