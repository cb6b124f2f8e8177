/*
 * Edits how devices are grouped into rooms. Each room becomes a themed panel holding its name, a
 * row of action buttons and one button per device, and refreshRooms rebuilds every panel from
 * scratch after each change. Room names come from the device repository plus a local list of rooms
 * added by dialog, and a map keeps each room's collapsed or expanded state across rebuilds.
 * Dragging a device onto a room panel or onto another device button moves it or swaps places.
 * Changes stay in the repository in memory until OK writes settings and devices to storage; Back
 * and every other unhandled menu item reload devices from storage, dropping the edits.
 */
package net.lorronix.android.irplus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.dialog.DialogResultCallback;
import app.dialog.TextInputDialog;

import app.remote.ResourceIds;
import app.remote.UiHelper;

import app.settings.SettingsManager;

import app.theme.ThemeManager;

import app.common.ProtocolConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorronix.android.irplus.entities.Device;

import text.TextTruncator;

public class RoomsActivity extends BaseActivity implements DialogResultCallback {

    /**
     * Room names added through the dialog. refreshRooms strips from this list any name the
     * repository already reports, so it keeps only rooms the repository does not list.
     */
    private final List rooms = new ArrayList();
    /**
     * Maps a room name to "MIN" (collapsed, device buttons hidden) or "MAX" (expanded).
     * refreshRooms enters "MAX" for a room it sees for the first time, so a renamed room starts
     * expanded again under its new name. Deleting a room drops its entry.
     */
    private final Map roomCollapsedStates = new HashMap();
    /**
     * Loaded from the SHOW_GLOBAL_DEVICE_LIST setting in onCreate and written back only when OK is
     * chosen.
     */
    private boolean showGlobalDevices = true;

    /**
     * Flips the eye button between its VISIBLE and HIDDEN tags and keeps showGlobalDevices and the
     * icon in step. No rebuild is needed, because refreshRooms reads the flag only to choose this
     * same icon.
     */
    private void toggleGlobalVisibility(View view) {
        ImageButton iconButton = (ImageButton) view;
        if (iconButton.getTag().equals("VISIBLE")) {
            iconButton.setTag("HIDDEN");
            showGlobalDevices = false;
            UiHelper.setIconByCodePoint(iconButton, ResourceIds.iconHidden);
        } else {
            iconButton.setTag("VISIBLE");
            showGlobalDevices = true;
            UiHelper.setIconByCodePoint(iconButton, ResourceIds.iconVisible);
        }
    }

    /**
     * Opens AddDeviceActivity with a blank name and file, index 0 and the room name taken from the
     * button's tag. On return, onResume rebuilds the panels, so a newly added device shows up.
     */
    private void addDeviceToRoom(View view) {
        String roomName = (String) view.getTag();
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra(ProtocolConstants.EXTRA_DEVICE_NAME, "");
        intent.putExtra(ProtocolConstants.EXTRA_DEVICE_FILE, "");
        intent.putExtra(ProtocolConstants.EXTRA_DEVICE_INDEX, 0);
        intent.putExtra(ProtocolConstants.EXTRA_ROOM_NAME, roomName);
        startActivityForResult(intent, ProtocolConstants.REQUEST_ADD_DEVICE);
    }

    /**
     * Asks the repository to clear the room, then removes the name from both the added-room list
     * and the collapse map, so the rebuild no longer draws its panel.
     */
    private void deleteRoom(View view) {
        String roomName = (String) view.getTag();
        deviceRepository.clearRoom(roomName);
        rooms.remove(roomName);
        roomCollapsedStates.remove(roomName);
        refreshRooms();
    }

    /**
     * Opens the text dialog in rename mode with the old name as the second context entry. The new
     * name arrives later in onResult, which performs the rename.
     */
    private void renameRoom(View view) {
        new TextInputDialog(
                this,
                new String[] { ProtocolConstants.MODE_RENAME_ROOM, (String) view.getTag() },
                "Rename",
                getResources().getString(R.string.edit_label_hint));
        refreshRooms();
    }

    /**
     * Any state other than MIN becomes MIN. The rebuild then hides or shows this room's device
     * buttons according to the map.
     */
    private void toggleRoomCollapsed(String roomName, View view) {
        ImageButton iconButton = (ImageButton) view;
        if ("MIN".equals(roomCollapsedStates.get(roomName))) {
            roomCollapsedStates.put(roomName, "MAX");
            UiHelper.setIconByCodePoint(iconButton, ResourceIds.iconExpanded);
        } else {
            roomCollapsedStates.put(roomName, "MIN");
            UiHelper.setIconByCodePoint(iconButton, ResourceIds.iconCollapsed);
        }
        refreshRooms();
    }

    /**
     * Drag listener of a room panel. The drag's local state is read as the dragged device button,
     * whose parent is the panel of the room the device currently sits in.
     */
    private boolean onRoomDrag(View targetRoomView, DragEvent dragEvent) {
        View draggedDeviceView = (View) dragEvent.getLocalState();
        // True while hovering over the device's own room, where no highlight is drawn.
        boolean sameRoom = targetRoomView.equals(draggedDeviceView.getParent());
        switch (dragEvent.getAction()) {
            // Moving a device means removing it, changing roomName and adding it again, so the
            // repository files it under the new room. The background returns to the normal panel
            // color before the rebuild.
            case DragEvent.ACTION_DROP:
                String roomName = (String) targetRoomView.getTag();
                Device device = (Device) draggedDeviceView.getTag();
                deviceRepository.removeDevice(device);
                device.roomName = roomName;
                deviceRepository.addDevice(device);
                UiHelper.setRoundedBackground(targetRoomView, ThemeManager.getInstance().getTheme().panelColor, 4);
                refreshRooms();
                break;
            // Inside the device's own room, ENTERED falls through past the EXITED check, which is
            // also skipped, to default, so the background stays as it is.
            case DragEvent.ACTION_DRAG_ENTERED:
                if (!sameRoom) {
                    UiHelper.setRoundedBackground(targetRoomView, ThemeManager.getInstance().getTheme().highlightColor, 4);
                    break;
                }
            case DragEvent.ACTION_DRAG_EXITED:
                if (!sameRoom) {
                    UiHelper.setRoundedBackground(targetRoomView, ThemeManager.getInstance().getTheme().panelColor, 4);
                    break;
                }
            default:
                break;
        }
        // Returning true keeps this panel receiving the drag's later events, including the drop.
        return true;
    }

    /**
     * Handles a drop on another device button. Within one room the two devices swap places; across
     * rooms the dragged device moves into the target's room.
     */
    private boolean onDeviceDrag(View targetDeviceView, DragEvent dragEvent) {
        View draggedDeviceView = (View) dragEvent.getLocalState();
        if (dragEvent.getAction() == DragEvent.ACTION_DROP && draggedDeviceView != null && targetDeviceView != null) {
            Device targetDevice = (Device) targetDeviceView.getTag();
            Device draggedDevice = (Device) draggedDeviceView.getTag();
            // Device buttons are direct children of their room panel, so equal parents mean the
            // same room.
            boolean sameRoom = targetDeviceView.getParent().equals(draggedDeviceView.getParent());
            if (sameRoom && targetDevice != null && draggedDevice != null) {
                deviceRepository.swapDevices(targetDevice, draggedDevice);
            }
            if (!sameRoom) {
                // The target button's parent is a room panel, whose tag holds the room name set in
                // refreshRooms.
                String roomName = (String) ((LinearLayout) targetDeviceView.getParent()).getTag();
                Device draggedDeviceWithNewRoom = (Device) draggedDeviceView.getTag();
                deviceRepository.removeDevice(draggedDeviceWithNewRoom);
                draggedDeviceWithNewRoom.roomName = roomName;
                deviceRepository.addDevice(draggedDeviceWithNewRoom);
            }
            refreshRooms();
        }
        return true;
    }

    /**
     * Every edit only updates data and then calls this method, which rebuilds all panels from the
     * repository and the added-room list.
     */
    public void refreshRooms() {
        ViewGroup roomsPanel = (LinearLayout) findViewById(R.id.manage_rooms_reorder_panel);
        roomsPanel.removeAllViews();
        List<String> roomsList = new ArrayList(deviceRepository.getRoomNames());
        // Names the repository already reports are dropped from the local list, and the rest are
        // appended. Example: with repository rooms [Kitchen, bed] and local [Attic, Kitchen], the
        // local list becomes [Attic] and the panels come out as Attic, bed, Kitchen.
        this.rooms.removeAll(roomsList);
        roomsList.addAll(this.rooms);
        // Case-insensitive order puts an empty name, the global list, before every named room.
        Collections.sort(roomsList, String.CASE_INSENSITIVE_ORDER);
        for (String roomName : roomsList) {
            LinearLayout roomPanel = new LinearLayout(getApplicationContext());
            // The bottom margin spaces panels 10dp apart.
            LinearLayout.LayoutParams roomPanelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            roomPanelParams.setMargins(
                    roomPanelParams.leftMargin,
                    roomPanelParams.topMargin,
                    roomPanelParams.rightMargin,
                    UiHelper.dpToPx(10));
            roomPanel.setLayoutParams(roomPanelParams);
            roomPanel.setOrientation(LinearLayout.VERTICAL);
            roomPanel.setGravity(Gravity.CENTER);
            roomPanel.setTag(roomName);
            UiHelper.setRoundedBackground(roomPanel, ThemeManager.getInstance().getTheme().panelColor, 4);
            LinearLayout buttonsPanel = new LinearLayout(getApplicationContext());
            buttonsPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);
            buttonsPanel.setGravity(Gravity.CENTER);
            // the empty room name stands for the global device list
            String displayName = roomName.isEmpty()
                    ? getResources().getString(R.string.room_management_global)
                    : roomName;
            buttonsPanel.setTag(roomName);
            Button roomNameButton = (Button) getLayoutInflater().inflate(
                    R.layout.themed_button_nopadding, roomPanel, false);
            roomNameButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            roomNameButton.setText(TextTruncator.truncate(displayName, 20));
            roomPanel.addView(roomNameButton);
            ImageButton toggleVisibleButton = (ImageButton) getLayoutInflater().inflate(
                    R.layout.themed_imagebutton, buttonsPanel, false);
            // Every panel gets this button and its icon follows the current flag, but it stays
            // visible only on the global panel.
            if (showGlobalDevices) {
                toggleVisibleButton.setTag("VISIBLE");
                UiHelper.setIconByCodePoint(toggleVisibleButton, ResourceIds.iconVisible);
            } else {
                toggleVisibleButton.setTag("HIDDEN");
                UiHelper.setIconByCodePoint(toggleVisibleButton, ResourceIds.iconHidden);
            }
            toggleVisibleButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            toggleVisibleButton.setOnClickListener(view -> toggleGlobalVisibility(view));
            // The visibility toggle shows only on the global panel; add, delete
            // and rename show only on named rooms.
            if (!roomName.isEmpty()) {
                toggleVisibleButton.setVisibility(View.GONE);
            }
            buttonsPanel.addView(toggleVisibleButton);
            ImageButton addButton = (ImageButton) getLayoutInflater().inflate(
                    R.layout.themed_imagebutton, buttonsPanel, false);
            UiHelper.setIconByCodePoint(addButton, ResourceIds.iconAdd);
            addButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addButton.setOnClickListener(view -> addDeviceToRoom(view));
            addButton.setTag(roomName);
            if (roomName.isEmpty()) {
                addButton.setVisibility(View.GONE);
            }
            buttonsPanel.addView(addButton);
            ImageButton deleteButton = (ImageButton) getLayoutInflater().inflate(
                    R.layout.themed_imagebutton, buttonsPanel, false);
            UiHelper.setIconByCodePoint(deleteButton, ResourceIds.iconDelete);
            deleteButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            deleteButton.setOnClickListener(view -> deleteRoom(view));
            deleteButton.setTag(roomName);
            if (roomName.isEmpty()) {
                deleteButton.setVisibility(View.GONE);
            }
            buttonsPanel.addView(deleteButton);
            ImageButton renameButton = (ImageButton) getLayoutInflater().inflate(
                    R.layout.themed_imagebutton, buttonsPanel, false);
            UiHelper.setIconByCodePoint(renameButton, ResourceIds.iconRename);
            renameButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            renameButton.setOnClickListener(view -> renameRoom(view));
            renameButton.setTag(roomName);
            if (roomName.isEmpty()) {
                renameButton.setVisibility(View.GONE);
            }
            buttonsPanel.addView(renameButton);
            ImageButton collapseButton = (ImageButton) getLayoutInflater().inflate(
                    R.layout.themed_imagebutton, buttonsPanel, false);
            UiHelper.setIconByCodePoint(collapseButton, ResourceIds.iconExpanded);
            // A room seen for the first time is marked expanded, so the device loop below always
            // finds a state for it.
            if (roomCollapsedStates.get(roomName) != null) {
                UiHelper.setIconByCodePoint(
                        collapseButton,
                        "MAX".equals(roomCollapsedStates.get(roomName))
                                ? ResourceIds.iconExpanded
                                : ResourceIds.iconCollapsed);
            } else {
                roomCollapsedStates.put(roomName, "MAX");
            }
            collapseButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // roomName is captured per panel, so each collapse button toggles its own room.
            collapseButton.setOnClickListener(view -> toggleRoomCollapsed(roomName, view));
            buttonsPanel.addView(collapseButton);
            roomPanel.setOnDragListener((view, dragEvent) -> onRoomDrag(view, dragEvent));
            roomPanel.addView(buttonsPanel);
            // A collapsed room still gets its device buttons, only hidden, so the panel has the
            // same children either way.
            List<Device> deviceList = deviceRepository.getDevicesInRoom(roomName);
            for (Device device : deviceList) {
                Button themedDeviceButton = (Button) getLayoutInflater().inflate(R.layout.themed_button, roomPanel, false);
                if (roomCollapsedStates.get(roomName) != null) {
                    if ("MIN".equals(roomCollapsedStates.get(roomName))) {
                        themedDeviceButton.setVisibility(View.GONE);
                    } else {
                        themedDeviceButton.setVisibility(View.VISIBLE);
                    }
                }
                // The Device tag is what the drag handlers read back to learn which device was
                // dragged or hit.
                themedDeviceButton.setTag(device);
                UiHelper.setDragEnabled(themedDeviceButton, false);
                themedDeviceButton.setOnDragListener((view, dragEvent) -> onDeviceDrag(view, dragEvent));
                UiHelper.setTextWithIconFont(
                        this, TextTruncator.truncate(device.deviceName, 25), themedDeviceButton);
                roomPanel.addView(themedDeviceButton);
            }
            roomsPanel.addView(roomPanel);
        }
    }

    /**
     * context is the String array the dialog was opened with: the mode first, then the old room
     * name, which is null when adding. Input that is blank after trimming is ignored in both
     * modes.
     */
    @Override
    public void onResult(Object result, Object context, DialogInterface dialog) {
        String strResult = (String) result;
        String oldRoomName = ((String[]) context)[1];
        if (((String[]) context)[0].equals(ProtocolConstants.MODE_ADD_ROOM) && !strResult.trim().isEmpty()) {
            rooms.add(strResult.trim());
            refreshRooms();
        }
        if (((String[]) context)[0].equals(ProtocolConstants.MODE_RENAME_ROOM) && !strResult.trim().isEmpty()) {
            // Stored trimmed, like an added room.
            deviceRepository.renameRoom(oldRoomName, strResult.trim());
            // Also renames the entry in the added-room list, which covers rooms the repository
            // does not report.
            Collections.replaceAll(rooms, oldRoomName, strResult.trim());
            refreshRooms();
        }
    }

    /**
     * The setting is read before the first rebuild, which picks the eye icon from it.
     * setContentView must come before refreshRooms, since refreshRooms looks up the panel by id.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.edit_rooms));
        setContentView(R.layout.manage_rooms_layout);
        showGlobalDevices =
                (Boolean) SettingsManager.getInstance(this)
                        .get("SHOW_GLOBAL_DEVICE_LIST", Boolean.TRUE);
        refreshRooms();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_ok_add_help, menu);
        UiHelper.applyMenuIcons(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_bar_help) {
            UiHelper.openUrl(this, ProtocolConstants.HELP_ROOMS);
            return true;
        }
        if (menuItem.getItemId() == R.id.action_bar_add) {
            new TextInputDialog(
                    this,
                    new String[] {ProtocolConstants.MODE_ADD_ROOM, null},
                    getResources().getString(R.string.edit_button_new_btn),
                    getResources().getString(R.string.edit_label_hint));
            return true;
        }
        if (menuItem.getItemId() == R.id.action_bar_ok) {
            // The flag is stored in SettingsManager before the settings are written.
            // super.onBackPressed skips this class's override, which would reload devices from
            // storage and discard the edits just saved.
            SettingsManager.getInstance(this).put("SHOW_GLOBAL_DEVICE_LIST", this.showGlobalDevices);
            storageManager.writeSettings(settingsManager.getValues());
            storageManager.writeDevices(deviceRepository.getDevices());
            SettingsManager.getInstance(this).setReloadPending(true);
            super.onBackPressed();
            return true;
        }
        // Any item not handled above, including those passed to the base class, first discards the
        // edits by reloading devices from storage.
        deviceRepository.setDevices(storageManager.readDevices());
        SettingsManager.getInstance(this).setReloadPending(true);
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Back drops the changes like every way out but OK.
     */
    @Override public void onBackPressed() {
        deviceRepository.setDevices(storageManager.readDevices());
        SettingsManager.getInstance(this).setReloadPending(true);
        super.onBackPressed();
    }

    /**
     * Rebuilds when returning from AddDeviceActivity so that added devices appear.
     */
    @Override protected void onResume() {
        super.onResume();
        refreshRooms();
    }
}
