package net.lorronix.android.irplus.infrared;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * Writes one IR command to a USB emitter. The device is opened for each command and closed
 * again afterwards.
 *
 * Wire format, all values 16-bit little-endian: the carrier frequency, then each pattern value.
 * Values above 65535 are sent as 65535.
 */
public class UsbIrSender {
    private final UsbManager usbManager;
    private final UsbDevice device;

    public static class Factory {
        public static UsbIrSender forDevice(UsbManager usbManager, UsbDevice device) {
            return new UsbIrSender(usbManager, device);
        }
    }

    private UsbIrSender(UsbManager usbManager, UsbDevice device) {
        this.usbManager = usbManager;
        this.device = device;
    }

    /**
     * Needs the USB permission for the device. Uses the first OUT endpoint found, on the
     * interface that holds it; nothing is sent when the device has none.
     */
    public void send(int carrier, int[] pattern) {
        UsbInterface usbInterface = null;
        UsbEndpoint out = null;
        for (int i = 0; i < device.getInterfaceCount() && out == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            for (int e = 0; e < candidate.getEndpointCount() && out == null; e++) {
                if (candidate.getEndpoint(e).getDirection() == UsbConstants.USB_DIR_OUT) {
                    usbInterface = candidate;
                    out = candidate.getEndpoint(e);
                }
            }
        }
        if (out == null) {
            return;
        }

        byte[] data = new byte[2 + pattern.length * 2];
        putValue(data, 0, carrier);
        for (int i = 0; i < pattern.length; i++) {
            putValue(data, 2 + i * 2, pattern[i]);
        }

        UsbDeviceConnection connection = usbManager.openDevice(device);
        try {
            connection.claimInterface(usbInterface, true);
            connection.bulkTransfer(out, data, data.length, 1000);
            connection.releaseInterface(usbInterface);
        } finally {
            connection.close();
        }
    }

    private static void putValue(byte[] data, int offset, int value) {
        int v = Math.min(value, 0xFFFF);
        data[offset] = (byte) (v & 0xFF);
        data[offset + 1] = (byte) ((v >> 8) & 0xFF);
    }
}
