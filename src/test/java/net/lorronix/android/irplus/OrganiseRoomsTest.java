/*
 * Drives the rooms screen under Robolectric, starting with TV in Living, Lamp in Kitchen and Radio
 * in no room. The helpers find a room's panel by its tag, its controls row at child 1 and its
 * device buttons from child 2 on. Other helpers answer the text dialog and replay a drag the way
 * Android dispatches one. One test adds, renames, collapses, deletes and fills rooms, presses OK,
 * and checks the store, the global-list setting and the rooms drawer. The other leaves by Up and
 * by Back and checks that nothing changed.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.mivator.DeviceStore;
import app.remote.DeviceRegistry;

import net.lorronix.android.irplus.entities.Device;

/**
 * Menu row 3, the rooms screen: rooms are added, renamed, collapsed, deleted and filled by dragging
 * devices; OK stores them and the rooms drawer follows, any other way out drops them.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganiseRoomsTest {
    /**
     * Kept so each test can stop the main screen while the rooms screen is open, then resume it to
     * read its rooms drawer.
     */
    private ActivityController<MainTabbedActivity> main;

    @Before
    public void setUp() {
        Fixtures.reset();
        Fixtures.installIrEmitter();
        Fixtures.store(
                Fixtures.device("TV", "Living", Fixtures.button("POWER", Fixtures.PRONTO)),
                Fixtures.device("Radio", "", Fixtures.button("ON", Fixtures.PRONTO)),
                Fixtures.device("Lamp", "Kitchen", Fixtures.button("ON", Fixtures.PRONTO)));
        main = Robolectric.buildActivity(MainTabbedActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    private RoomsActivity openRooms() {
        ListView menu = main.get().findViewById(R.id.menuDrawerListView);
        // Menu row 3 starts the rooms screen. Robolectric only records the intent, so the screen
        // is built from it after the main screen is paused and stopped.
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        RoomsActivity rooms = Robolectric.buildActivity(RoomsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return rooms;
    }

    /**
     * Panels are tagged with their room name, and the devices with no room sit in the panel tagged
     * with the empty string. Returns null when no panel has that tag, which the tests use to prove
     * that a room is gone.
     */
    private static ViewGroup panel(RoomsActivity rooms, String room) {
        ViewGroup panels = rooms.findViewById(R.id.manage_rooms_reorder_panel);
        for (int i = 0; i < panels.getChildCount(); i++) {
            if (room.equals(panels.getChildAt(i).getTag())) {
                return (ViewGroup) panels.getChildAt(i);
            }
        }
        return null;
    }

    /** The panel's controls: 0 show/hide global, 1 add device, 2 delete, 3 rename, 4 collapse. */
    private static View control(RoomsActivity rooms, String room, int index) {
        // Child 1 of a panel is its row of controls.
        return ((ViewGroup) panel(rooms, room).getChildAt(1)).getChildAt(index);
    }

    /**
     * Device buttons start at child 2 and carry their Device as the tag; returns null when the
     * room holds no device of that name.
     */
    private static View deviceButton(RoomsActivity rooms, String room, String device) {
        ViewGroup panel = panel(rooms, room);
        for (int i = 2; i < panel.getChildCount(); i++) {
            if (device.equals(((Device) panel.getChildAt(i).getTag()).deviceName)) {
                return panel.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> deviceNames(RoomsActivity rooms, String room) {
        List<String> names = new ArrayList<>();
        ViewGroup panel = panel(rooms, room);
        for (int i = 2; i < panel.getChildCount(); i++) {
            names.add(((Device) panel.getChildAt(i).getTag()).deviceName);
        }
        return names;
    }

    /**
     * Types into the latest text dialog and confirms it, then idles so the panels are rebuilt.
     */
    private static void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textinput_dialog_edittext)).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** As Android runs a drag: started to every view, the drop to the target, then ended. */
    private static void drag(RoomsActivity rooms, View dragged, View target) {
        // DRAG_STARTED goes to the whole panel tree and the drop to the target only, then
        // DRAG_ENDED goes to the whole tree again.
        View all = rooms.findViewById(R.id.manage_rooms_reorder_panel);
        all.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(dragged).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setX(-1).setY(-1).setLocalState(dragged).build());
        all.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(dragged).build());
    }

    private List<String> drawerTitles() {
        ListView drawer = main.get().findViewById(R.id.roomsDrawerListView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            titles.add(((DrawerItem) drawer.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private static String storedRoom(String device) {
        for (Object d : (List) new DeviceStore(RuntimeEnvironment.getApplication()).readDevices()) {
            if (device.equals(((Device) d).deviceName)) {
                return ((Device) d).roomName;
            }
        }
        return null;
    }

    @Test
    public void roomsAreArrangedAndOkStoresThem() {
        RoomsActivity rooms = openRooms();

        shadowOf(rooms).clickMenuItem(R.id.action_bar_add);
        // A blank name adds no room: the count stays at 3 panels, for Living, Kitchen and no room.
        answer("   ");
        assertEquals(3, ((ViewGroup) rooms.findViewById(R.id.manage_rooms_reorder_panel)).getChildCount());
        shadowOf(rooms).clickMenuItem(R.id.action_bar_add);
        answer("Attic");
        assertTrue(deviceNames(rooms, "Attic").isEmpty());

        // Control 3 renames Living to Lounge; the panel's tag follows the new name and TV stays
        // inside it.
        control(rooms, "Living", 3).performClick();
        answer("Lounge");
        assertNull(panel(rooms, "Living"));
        assertEquals(List.of("TV"), deviceNames(rooms, "Lounge"));

        // Control 4 collapses the room and hides its device buttons; a second press shows them
        // again.
        control(rooms, "Lounge", 4).performClick();
        assertEquals(View.GONE, deviceButton(rooms, "Lounge", "TV").getVisibility());
        control(rooms, "Lounge", 4).performClick();
        assertEquals(View.VISIBLE, deviceButton(rooms, "Lounge", "TV").getVisibility());

        // Deleting Kitchen moves Lamp to no room at once in the registry, before OK.
        control(rooms, "Kitchen", 2).performClick();
        assertNull(panel(rooms, "Kitchen"));
        assertEquals("", DeviceRegistry.getInstance().findDeviceByName("Lamp").roomName);

        // Dropping onto a panel moves the device into that room; dropping onto TV's button also
        // moves Lamp into Lounge, listed after TV.
        drag(rooms, deviceButton(rooms, "", "Radio"), panel(rooms, "Attic"));
        assertEquals(List.of("Radio"), deviceNames(rooms, "Attic"));
        drag(rooms, deviceButton(rooms, "", "Lamp"), deviceButton(rooms, "Lounge", "TV"));
        assertEquals(List.of("TV", "Lamp"), deviceNames(rooms, "Lounge"));

        // Control 0 on the no-room panel turns off the global device list, which OK stores as
        // SHOW_GLOBAL_DEVICE_LIST false.
        control(rooms, "", 0).performClick();
        shadowOf(rooms).clickMenuItem(R.id.action_bar_ok);
        assertTrue(rooms.isFinishing());

        assertEquals("Lounge", storedRoom("TV"));
        assertEquals("Attic", storedRoom("Radio"));
        assertEquals("Lounge", storedRoom("Lamp"));
        Map settings = (Map) new DeviceStore(RuntimeEnvironment.getApplication()).readSettings();
        assertEquals(Boolean.FALSE, settings.get("SHOW_GLOBAL_DEVICE_LIST"));

        main.start().resume();
        ShadowLooper.idleMainLooper();
        // With the global list off, the drawer lists each room followed by its devices, and no
        // global entry appears.
        assertEquals(List.of("Attic", "Radio", "Lounge", "TV", "Lamp"), drawerTitles());
    }

    @Test
    public void leavingWithoutOkDropsTheChanges() {
        RoomsActivity rooms = openRooms();
        // Deleting a room moves its devices at once, as the first test shows, so leaving by Up
        // must put TV back in Living.
        control(rooms, "Living", 2).performClick();
        control(rooms, "", 0).performClick();
        shadowOf(rooms).clickMenuItem(android.R.id.home);
        assertEquals("Living", DeviceRegistry.getInstance().findDeviceByName("TV").roomName);
        main.start().resume();
        // The same check again, leaving by Back this time.
        rooms = openRooms();
        control(rooms, "Living", 2).performClick();
        rooms.onBackPressed();
        assertEquals("Living", DeviceRegistry.getInstance().findDeviceByName("TV").roomName);
        main.start().resume();
        ShadowLooper.idleMainLooper();
        String global = main.get().getResources().getString(R.string.room_management_global);
        // The global entry with all devices is back, followed by each room and its devices, so the
        // global toggle was dropped as well.
        assertEquals(List.of(global, "TV", "Radio", "Lamp", "Kitchen", "Lamp", "Living", "TV"), drawerTitles());
    }
}
