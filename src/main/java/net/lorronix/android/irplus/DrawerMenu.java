/*
 * Builds the navigation drawer's themed icon list and maps each tapped row, by position, to an
 * action of the main activity. The constructor fills a LinkedHashMap whose insertion order fixes
 * the row positions. The inner click listener dispatches on those positions to the private show
 * methods or to openAddDevice, then closes the drawer. Several actions need a selected device and
 * silently do nothing without one.
 */
package net.lorronix.android.irplus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.dialog.ExportDeviceDialog;
import app.dialog.ImportDeviceDialog;
import dialogs.ImportDialog;
import app.theme.ThemeManager;

import app.common.ProtocolConstants;

import app.remote.ResourceIds;

import java.util.LinkedHashMap;
import java.util.Map;

import net.lorronix.android.irplus.settings.SettingActivity;

class DrawerMenu {

    private MainTabbedActivity activity;
    private DrawerLayout drawer;
    private ListView menuList;
    private DrawerItemClickListener itemListener;

    private DrawerItemClickListener createItemListener() {
        // Created on the first call and returned unchanged on later calls.
        if (itemListener == null) {
            itemListener = new DrawerItemClickListener(drawer, menuList,this);
        }
        return itemListener;
    }

    private void showAbout() {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    private void showDebug() {
        activity.startActivity(new Intent(activity, DebugActivity.class));
    }

    private void showEditLayout() {
        // Without a selected device nothing opens; the selected device travels to the edit screen
        // as the DEVICE_TO_EDIT extra.
        if(activity.getSelectedDevice() != null){
            Intent intent = new Intent(activity, EditLayoutActivity.class);
            intent.putExtra("DEVICE_TO_EDIT", activity.getSelectedDevice());
            activity.startActivity(intent);
        }
    }

    private void showExportDeviceDialog() {
        if(activity.getSelectedDevice() != null){
            new ExportDeviceDialog(activity, activity.getSelectedDevice(), activity.deviceRepository.getDevices());
        }
    }

    private void showImportDeviceDialog() {
        // Needs no selected device, unlike the guarded entries.
        new ImportDeviceDialog(activity);
    }

    private void showMacros() {
        if(activity.getSelectedDevice() != null){
            activity.startActivity(new Intent(activity, MacroActivity.class));
        }
    }

    private void showRooms() {
        if(activity.getSelectedDevice() != null){
            activity.startActivity(new Intent(activity, RoomsActivity.class));
        }
    }

    private void showImportDialog() {
        if(activity.getSelectedDevice() != null){
            new ImportDialog(activity);
        }
    }

    private void showSettings() {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    private void showTimers() {
        if(activity.getSelectedDevice() != null){
            activity.startActivity(new Intent(activity, TimerActivity.class));
        }
    }

    /**
     * Also called from the welcome panel's add button. The result returns to the activity under
     * REQUEST_ADD_DEVICE, with the pending name, position and current room passed as extras.
     */
    void openAddDevice() {
        Intent intent = new Intent(activity, AddDeviceActivity.class);
        intent.putExtra(ProtocolConstants.EXTRA_NAME, activity.pendingName);
        intent.putExtra(ProtocolConstants.EXTRA_POS_X, activity.pendingPosX);
        intent.putExtra(ProtocolConstants.EXTRA_POS_Y, activity.pendingPosY);
        intent.putExtra(ProtocolConstants.EXTRA_ROOM_NAME, activity.getSelectedRoom());
        activity.startActivityForResult(intent, ProtocolConstants.REQUEST_ADD_DEVICE);
    }

    DrawerMenu(MainTabbedActivity activity){
        this.activity = activity;
        // findViewById returns null until a layout containing these ids is set, and the calls
        // below would then fail, so the activity's content view must already be in place.
        drawer = (DrawerLayout)activity.findViewById(R.id.main_tabbed_activity_container);
        menuList = (ListView)activity.findViewById(R.id.menuDrawerListView);

        int dividerColor = ThemeManager.getInstance().getTheme().dividerColor;

        menuList.setDivider(new ColorDrawable(dividerColor));
        menuList.setDividerHeight(1);
        menuList.setBackgroundColor(ThemeManager.getInstance().getTheme().backgroundColor);

        // Insertion order becomes row order, and onItemClick depends on it: row 0 is add device,
        // through row 9, info. Two equal labels would share one key and move every later row up by
        // one, so every later row would trigger the wrong action.
        Map items = new LinkedHashMap<>();
        items.put(activity.getResources().getString(R.string.add_device), ResourceIds.ICON_ADD_DEVICE);
        items.put(activity.getResources().getString(R.string.rem_device), ResourceIds.ICON_REMOVE_DEVICE);
        items.put(activity.getResources().getString(R.string.edit_label), ResourceIds.ICON_EDIT);
        items.put(activity.getResources().getString(R.string.edit_rooms), ResourceIds.ICON_ROOMS);
        items.put(activity.getResources().getString(R.string.macros), ResourceIds.ICON_MACROS);
        items.put(activity.getResources().getString(R.string.timer), ResourceIds.ICON_TIMER);
        items.put(activity.getResources().getString(R.string.import_label), ResourceIds.ICON_IMPORT);
        items.put(activity.getResources().getString(R.string.export_label), ResourceIds.ICON_EXPORT);
        items.put(activity.getResources().getString(R.string.action_settings), ResourceIds.ICON_SETTINGS);
        items.put(activity.getResources().getString(R.string.infotext_header), ResourceIds.ICON_INFO);

        IconListAdapter itemsAdapter = new IconListAdapter(activity, R.layout.drawer_list_item, items, true, 0);
        itemsAdapter.setColors(ThemeManager.getInstance().getTheme().iconColor, ThemeManager.getInstance().getTheme().textColor);

        menuList.setAdapter(itemsAdapter);
        menuList.setOnItemClickListener(createItemListener());
        drawer.setDrawerShadow(R.drawable.navbar_shadow_ltr, Gravity.START);
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        private DrawerLayout drawer;
        private ListView list;
        private DrawerMenu owner;

        DrawerItemClickListener(DrawerLayout drawer, ListView list, DrawerMenu owner) {
            this.owner = owner;
            this.drawer = drawer;
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Rows are matched to actions purely by index, so reordering the map in the
            // constructor requires updating these checks. Example: tapping the sixth row, position
            // 5, opens timers.
            if(position==0){
                owner.openAddDevice();
            }
            if(position==1){
                owner.showImportDialog();
            }
            if(position==2){
                owner.showEditLayout();
            }
            if(position==3){
                owner.showRooms();
            }
            if(position==4){
                owner.showMacros();
            }
            if(position==5){
                owner.showTimers();
            }
            if(position==6){
                owner.showImportDeviceDialog();
            }
            if(position==7){
                owner.showExportDeviceDialog();
            }
            if(position==8){
                owner.showSettings();
            }
            if(position==9){
                owner.showAbout();
            }
            if(position==10){
                owner.showDebug();
            }
            // The drawer closes after every tap, including when a guarded action did nothing.
            drawer.closeDrawer(list);
        }
    }
}
