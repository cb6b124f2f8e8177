/*
 * Holds one drawer row: its title, the room a device belongs to, whether it is a room or a device,
 * and an icon glyph chosen by that type.
 */
package net.lorronix.android.irplus;

import app.remote.ResourceIds;
import app.remote.UiHelper;

class DrawerItem {
   String title;
   String roomName;
   ItemType type;
   String icon;

   DrawerItem(String title, String roomName, ItemType type) {
      this.title = title;
      this.roomName = roomName;
      this.type = type;
      this.icon = UiHelper.materialCodePointToString(type == ItemType.ROOM?ResourceIds.roomIcon:ResourceIds.deviceIcon);
   }
}
