/*
 * Builds the navigation drawer's room and device list for MainTabbedActivity and handles taps on
 * it. The constructor styles the ListView from the current theme and collects the non-empty room
 * names, sorted case-insensitively. For each room it emits a ROOM entry followed by that room's
 * devices as DEVICE entries, optionally preceded by a global section for devices whose room is the
 * empty string. It then picks the initially selected room. The inner listener maps a tap back to a
 * room selection and refreshes the activity's tabs; for a device it also selects that device's
 * tab, then closes the drawer.
 */
package net.lorronix.android.irplus;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.theme.ThemeManager;

import net.lorronix.android.irplus.entities.Device;

public class DrawerController {
   private MainTabbedActivity activity;
   private DrawerLayout drawerLayout;
   private ListView listView;
   private DrawerItemClickListener listener;

   public DrawerItemClickListener getListener() {
      // Created lazily and reused, so repeated calls return the same listener.
      if(this.listener == null) {
         this.listener = this.new DrawerItemClickListener(this.drawerLayout, this.listView, this);
      }

      return this.listener;
   }

   public DrawerController(MainTabbedActivity activity) {
      this.activity = activity;
      this.drawerLayout = (DrawerLayout)activity.findViewById(R.id.main_tabbed_activity_container);
      this.listView = (ListView)activity.findViewById(R.id.roomsDrawerListView);
      int drawerListDividerColor = ThemeManager.getInstance().getTheme().drawerDividerColor;
      this.listView.setDivider(new ColorDrawable(drawerListDividerColor));
      this.listView.setDividerHeight(1);
      this.listView.setBackgroundColor(ThemeManager.getInstance().getTheme().drawerBackgroundColor);
      List allRooms = this.activity.deviceRepository.getRoomNames();
      ArrayList sortedRooms = new ArrayList();
      Iterator roomIterator = allRooms.iterator();

      while(roomIterator.hasNext()) {
         String room = (String)roomIterator.next();
         // The empty room name stands for the global list, which is handled separately below, so
         // it is kept out of the sorted rooms.
         if(!room.isEmpty()) {
            sortedRooms.add(room);
         }
      }

      Collections.sort(sortedRooms, String.CASE_INSENSITIVE_ORDER);
      LinkedList drawerItems = new LinkedList();
      boolean showGlobal = (Boolean)activity.getPreferences().get("SHOW_GLOBAL_DEVICE_LIST", Boolean.TRUE);
      // the global list is always shown when it is the only room
      if(allRooms.contains("") && allRooms.size() == 1) {
         showGlobal = true;
      }

      if(showGlobal) {
         // The global header is titled with a localized string but carries an empty roomName; the
         // click listener recognises it by comparing its title with that same string.
         drawerItems.add(new DrawerItem(activity.getResources().getString(R.string.room_management_global), "", ItemType.ROOM));
         List globalDevices = activity.deviceRepository.getDevicesInRoom("");
         Iterator deviceIterator = globalDevices.iterator();

         while(deviceIterator.hasNext()) {
            Device item = (Device)deviceIterator.next();
            drawerItems.add(new DrawerItem(item.deviceName, item.roomName, ItemType.DEVICE));
         }
      }

      for(int i = 0; i < sortedRooms.size(); ++i) {
         drawerItems.add(new DrawerItem((String)sortedRooms.get(i), "", ItemType.ROOM));
         List roomDevices = activity.deviceRepository.getDevicesInRoom((String)sortedRooms.get(i));
         Iterator deviceIterator = roomDevices.iterator();

         while(deviceIterator.hasNext()) {
            Device d = (Device)deviceIterator.next();
            drawerItems.add(new DrawerItem(d.deviceName, d.roomName, ItemType.DEVICE));
         }
      }

      DrawerListAdapter adapter = new DrawerListAdapter(activity, R.layout.drawer_list_item, drawerItems);
      adapter.setColors(ThemeManager.getInstance().getTheme().drawerIconColor, ThemeManager.getInstance().getTheme().drawerTextColor);
      this.listView.setAdapter(adapter);
      this.listView.setOnItemClickListener(this.getListener());
      this.drawerLayout.setDrawerShadow(R.drawable.navbar_shadow_rtl, Gravity.END);
      // With the global section shown, the empty room is selected; otherwise the first entry,
      // which is the first sorted room header, is used, so at least one named room must exist when
      // the global section is hidden.
      activity.setSelectedRoom(showGlobal ? "" : ((DrawerItem)drawerItems.get(0)).title);
   }

   private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
      private DrawerController drawer;
      private DrawerLayout drawerLayout;
      private ListView listView;

      public DrawerItemClickListener(DrawerLayout drawerLayout, ListView listView, DrawerController drawer) {
         this.drawer = drawer;
         this.drawerLayout = drawerLayout;
         this.listView = listView;
      }

      public void onItemClick(AdapterView parent, View view, int position, long id) {
         DrawerItem item = (DrawerItem)this.listView.getAdapter().getItem(position);
         if(item.type == ItemType.ROOM) {
            // A room header whose trimmed title equals the global label maps back to the empty
            // room name; any other header selects the room by its title.
            if(item.title.trim().equals(activity.getResources().getString(R.string.room_management_global))) {
               activity.setSelectedRoom("");
            } else {
               activity.setSelectedRoom(item.title);
            }

            activity.refreshTabs();
         }

         if(item.type == ItemType.DEVICE) {
            // Tabs are rebuilt only when the device belongs to a different room than the one
            // shown, so tapping a device in the current room just switches tab.
            if(!activity.getSelectedRoom().equals(item.roomName)) {
               activity.setSelectedRoom(item.roomName);
               activity.refreshTabs();
            }

            activity.deviceTabs.selectDeviceTab(item.title);
         }

         // Runs after every tap, on room headers as well as devices.
         this.drawerLayout.closeDrawer(this.listView);
      }
   }
}
