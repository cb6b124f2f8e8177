/*
 * Sends infrared codes through a USB emitter, found again on each command by vendor and product
 * id. After the base class has its chance, handleCommand requires USB permission and parses the
 * entry into raw timings without the first and last values. It then passes them to a sender built
 * for that device.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.codec.IrCodeConverter;
import app.codec.UsbPermissionHelper;

import java.util.Arrays;
import java.util.Iterator;

import net.lorronix.android.irplus.R;

public class UsbIrService extends IrService {

    @Override
    protected boolean handleCommand(int frequency, String code, int delay) {
        // The base prefix check runs first, so an entry it handles is never parsed as infrared.
        if (super.handleCommand(frequency, code, delay)) {
            return true;
        }
        UsbManager usbManager = (UsbManager) this.context.getSystemService(
                Context.USB_SERVICE);

        Iterator i = usbManager.getDeviceList().values().iterator();
        UsbDevice irEmitter = null;
        // If several devices match, the last one iterated is used.
        while (i.hasNext()) {
            UsbDevice tDev = (UsbDevice) i.next();
            boolean found = false;
            if (tDev.getVendorId() == 0x10C4 && tDev.getProductId() == 0x8468) {
                found = true;
            }
            if (tDev.getVendorId() == 0x45e && tDev.getProductId() == 0x8468) {
                found = true;
            }
            if (found) {
                irEmitter = tDev;
            }
        }
        if (irEmitter != null) {
            if (usbManager.hasPermission(irEmitter)) {
                int[] cmd = IrCodeConverter.parseRawTimings(code, false, true);
                int[] pattern = Arrays.copyOfRange(cmd, 1, cmd.length - 1);
                UsbPermissionHelper.requestPermission(this.context, usbManager);
                UsbIrSender.Factory.forDevice(usbManager, irEmitter).send(frequency, pattern);
                // Non-prefix paths return false; sendAll does not look at the result.
                return false;
            }
            // Without permission the command is not sent and no error is recorded; the permission
            // request is started instead.
            UsbPermissionHelper.requestPermission(this.context, usbManager);
            return false;
        }
        this.errors.add(this.context.getResources().getString(R.string.error_no_infrared_emitter));
        return false;
    }

    public UsbIrService(Context context) {
        this.context = context;
    }
}
