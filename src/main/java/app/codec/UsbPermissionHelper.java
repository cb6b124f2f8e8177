/*
 * Walks the USB devices the system currently sees, picks those whose vendor and product ids match
 * the emitter pairs, and starts a permission dialog for each one not yet allowed. Nothing is
 * returned here: the user's answer arrives later as a broadcast with ACTION_USB_PERMISSION.
 */
package app.codec;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.Iterator;

/**
 * Asks the user for access to a connected USB IR emitter. The answer is broadcast with the action
 * below, which USBBroadcastReceiver logs.
 */
public class UsbPermissionHelper {
    /**
     * This action must match the one the receiver listens for, or the answer is never delivered to
     * it.
     */
    public static final String ACTION_USB_PERMISSION = "net.lorronix.android.irplus.infrared.USB_PERMISSION";

    /**
     * Requests permission for every emitter without it, using the vendor and product pairs of
     * UsbIrService and IrServiceCreator. Emitters that already have permission are left alone.
     */
    public static void requestPermission(Context context, UsbManager usbManager) {
        Iterator<UsbDevice> i = usbManager.getDeviceList().values().iterator();
        while (i.hasNext()) {
            UsbDevice device = i.next();
            // Either vendor id qualifies, but only together with product id 0x8468.
            boolean emitter = (device.getVendorId() == 0x10C4 || device.getVendorId() == 0x045E)
                    && device.getProductId() == 0x8468;
            if (emitter && !usbManager.hasPermission(device)) {
                // The system adds the device and the answer as extras, so the intent must stay
                // mutable from API 31, and an explicit package keeps that allowed from API 34.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
                // Request code 0 with an identical intent yields the same PendingIntent for every
                // emitter in the loop; below API 31 flags stay 0, where PendingIntents are mutable
                // by default.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
                usbManager.requestPermission(device, permissionIntent);
            }
        }
    }
}
