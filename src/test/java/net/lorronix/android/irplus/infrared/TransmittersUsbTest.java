package net.lorronix.android.irplus.infrared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.codec.UsbPermissionHelper;

import net.lorronix.android.irplus.Fixtures;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

/**
 * A USB IR emitter plugged in while the app runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransmittersUsbTest.RecordingConnection.class)
public class TransmittersUsbTest {
    private Application app;
    private Fixtures.IrEmitter emitter;
    /**
     * Filled by UsbService, each entry holding the device and the PendingIntent that carries the
     * user's answer.
     */
    private final List<Object[]> permissionRequests = new ArrayList<>();

    /** Robolectric's connection drops written data when the interface is released; this keeps it. */
    @Implements(UsbDeviceConnection.class)
    public static class RecordingConnection extends ShadowUsbDeviceConnection {
        /**
         * Static because Robolectric creates the shadow, not the test. setUp clears it so writes
         * don't carry over between tests.
         */
        static final List<byte[]> written = new ArrayList<>();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // Only OUT endpoints may be written, and a transfer on any other endpoint fails the
            // test here.
            assertEquals(UsbConstants.USB_DIR_OUT, endpoint.getDirection());
            // Copies just the first length bytes, since the caller's buffer may be longer than the
            // transfer.
            written.add(Arrays.copyOf(buffer, length));
            return super.bulkTransfer(endpoint, buffer, length, timeout);
        }
    }

    /** The system's USB service as far as the app asks it: it records permission requests. */
    public class UsbService {
        /**
         * The class is inner, not static, so it can add to the test's own permissionRequests list.
         * The proxy installed in setUp forwards IUsbManager calls of this name here.
         */
        public void requestDevicePermission(UsbDevice device, String packageName, PendingIntent intent) {
            permissionRequests.add(new Object[]{device, intent});
        }
    }

    @Before
    public void setUp() {
        Fixtures.reset();
        app = RuntimeEnvironment.getApplication();
        emitter = Fixtures.installIrEmitter();
        RecordingConnection.written.clear();
        // Registers the proxy as the USB binder service, so the app's UsbManager reaches
        // UsbService for the calls it implements.
        ShadowServiceManager.addBinderService(Context.USB_SERVICE, IUsbManager.class,
                ReflectionHelpers.createDelegatingProxy(IUsbManager.class, new UsbService()));
    }

    /** An emitter with one interface whose only endpoint is a bulk OUT endpoint. */
    private static UsbDevice usbEmitter(String name, int vendor, int product) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "IR", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        // Address 0x01 has the direction bit clear, which in USB marks an OUT endpoint, and 64 is
        // its maximum packet size.
        usbInterface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "IR", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        return new UsbDevice.Builder(name, vendor, product, 0, 0, 0, "maker", "IR emitter", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(ReflectionHelpers.createNullProxy(IUsbSerialReader.class));
    }



    private void broadcast(String action, UsbDevice device) {
        app.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Runs the receivers registered for the action before the caller checks the chosen
        // service.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void attachedEmitterAsksPermissionThenSendsAndDetachingResets() {
        Device tv = Fixtures.tv();
        Fixtures.send(app, tv);
        // Before any USB device is present, the platform emitter sends.
        assertEquals(1, emitter.patterns.size());

        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = usbEmitter("/dev/bus/usb/001/002", 0x10C4, 0x8468);
        // false lists the device without permission, so the next send must ask for it.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, device);
        assertTrue(IrServiceCreator.getInstance().getService(app) instanceof UsbIrService);

        // without permission: the user is asked, nothing is sent
        assertEquals(Collections.emptyList(), Fixtures.send(app, tv));
        assertEquals(1, permissionRequests.size());
        assertEquals(device, permissionRequests.get(0)[0]);
        Intent answer = shadowOf((PendingIntent) permissionRequests.get(0)[1]).getSavedIntent();
        // The PendingIntent's saved intent is the one broadcast with the user's answer.
        assertEquals(UsbPermissionHelper.ACTION_USB_PERMISSION, answer.getAction());
        assertTrue(RecordingConnection.written.isEmpty());

        // with permission: carrier then pattern, 16-bit little-endian, on the OUT endpoint
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        assertEquals(Collections.emptyList(), Fixtures.send(app, tv));
        // With permission now granted, no second request is made.
        assertEquals(1, permissionRequests.size());
        // One bulk write of 8 bytes: the carrier and three durations, 2 bytes each, low byte
        // first. For example, 38028 is 0x948C and goes out as 0x8C, 0x94.
        assertEquals(1, RecordingConnection.written.size());
        // 38028, 8866, 4420, 546
        assertArrayEquals(new byte[]{(byte) 0x8C, (byte) 0x94, (byte) 0xA2, 0x22, 0x44, 0x11, 0x22, 0x02},
                RecordingConnection.written.get(0));
        // The platform emitter got nothing new, because the USB service sent instead.
        assertEquals(1, emitter.patterns.size());

        shadowOf(usbManager).removeUsbDevice(device);
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, device);
        // After detaching, the choice falls back to the platform service.
        assertTrue(IrServiceCreator.getInstance().getService(app) instanceof ConsumerIrService);
    }

    @Test
    public void connectedEmitterOfEitherVendorIsChosenBeforeThePhone() {
        ShadowBuild.setManufacturer("LGE");
        ShadowBuild.setModel("LG-D855");
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(usbEmitter("/dev/bus/usb/001/003", 0x045E, 0x1234), true);
        // Product 0x1234 is not taken as an emitter, so the LG phone's own service is chosen.
        assertTrue(IrServiceCreator.getInstance().getService(app) instanceof LgIrService);

        IrServiceCreator.getInstance().reset();
        shadowOf(usbManager).addOrUpdateUsbDevice(usbEmitter("/dev/bus/usb/001/004", 0x045E, 0x8468), true);
        // The same vendor with product 0x8468, the product of the first test's emitter, is picked
        // over the phone.
        assertTrue(IrServiceCreator.getInstance().getService(app) instanceof UsbIrService);
        assertEquals(Collections.emptyList(), Fixtures.send(app, Fixtures.tv()));
        assertEquals(1, RecordingConnection.written.size());
        assertTrue(emitter.patterns.isEmpty());

        // a network command goes to its peer, not to the emitter
        Device page = Fixtures.device("Page", "", Fixtures.button("GO", "http://127.0.0.1:1/tv"));
        page.format = IRCodeFormat.HTTP_GET;
        // Port 1 on the loopback has nothing listening, which gives the network error, and the USB
        // write count stays at 1.
        assertEquals(Collections.singletonList(app.getString(R.string.error_network_operation)), Fixtures.send(app, page));
        assertEquals(1, RecordingConnection.written.size());
    }
}
