/*
 * Pager adapter that supplies one DeviceRemoteFragment per device in the list, with the device
 * name as the page title. When the list is null or empty it still reports one page, titled with
 * the app name and built with a null device. getItemPosition returns POSITION_NONE, so every page
 * is rebuilt whenever notifyDataSetChanged is called.
 */
package net.lorronix.android.irplus;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import net.lorronix.android.irplus.entities.Device;

public class DevicePagerAdapter extends FragmentStatePagerAdapter {
   private Context context;
   private List devices;

   @Override
   public int getCount() {
      return this.devices != null && !this.devices.isEmpty()?this.devices.size():1;
   }

   @Override
   public int getItemPosition(Object object) {
      return POSITION_NONE;
   }

   @Override
   public CharSequence getPageTitle(int position) {
      return this.devices != null && !this.devices.isEmpty()?((Device)this.devices.get(position)).deviceName:this.context.getResources().getString(R.string.app_name);
   }

   @Override
   public Fragment getItem(int position) {
      return DeviceRemoteFragment.newInstance(this.devices != null && !this.devices.isEmpty()?(Device)this.devices.get(position):null);
   }

   public List<Device> getDevices() {
      return this.devices;
   }

   public DevicePagerAdapter(Context c, FragmentManager fm, List devices) {
      super(fm);
      this.context = c;
      this.devices = devices;
   }
}
