/*
 * Swaps the active IR service in response to USB broadcasts. An attached device installs a new
 * UsbIrService through the IrServiceCreator singleton, and a detach resets it. A permission
 * broadcast is only logged. The checks are separate ifs, so the action is compared against each of
 * the three strings.
 */
package net.lorronix.android.irplus.infrared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.util.Log;

import app.codec.UsbPermissionHelper;

public class USBBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
			Log.i("USBBroadcastReceiver", "ACTION_USB_DEVICE_ATTACHED");
			IrServiceCreator.getInstance().setService(new UsbIrService(context));
		}
		if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
			Log.i("USBBroadcastReceiver", "ACTION_USB_DEVICE_DETACHED");
			IrServiceCreator.getInstance().reset();
		}
		if (intent.getAction().equals(UsbPermissionHelper.ACTION_USB_PERMISSION)) {
			Log.i("USBBroadcastReceiver", "net.lorronix.android.irplus.infrared.USB_PERMISSION");
		}
	}
}
