/*
 * Provides shared helpers for the Robolectric tests in this package. reset clears the app's
 * singletons, installIrEmitter publishes a recording consumer-IR service, and button, device and
 * store build devices and save them through DeviceStore. send drives IrTransmitter on a device's
 * first button. OneLevelAssetList is a shadow that changes how asset folders are listed. Tests
 * call reset first, then install the emitter or store devices, and only then build activities,
 * because the app reads these when its screens start.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.IConsumerIrService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.mivator.DeviceStore;
import app.remote.DeviceRegistry;
import app.settings.SettingsManager;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.IrServiceCreator;

/**
 * Test fixtures: fresh singletons, a platform IR emitter, and devices stored as the app stores them.
 */
public final class Fixtures {
    /** A Pronto code: 38029 Hz, one mark/space pair of 0x0155/0x00AA and a trailing pair. */
    public static final String PRONTO = "0000 006D 0002 0000 0155 00AA 0015 0040";

    /** The app keeps process-wide singletons; each test starts them afresh, as a new process would. */
    public static void reset() {
        // SettingsManager's instance is set by reflection, while DeviceRegistry's is assigned
        // directly.
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        DeviceRegistry.instance = null;
        // The IR service creator is not nulled. Its own reset() is called instead.
        IrServiceCreator.getInstance().reset();
    }

    /** Robolectric publishes no consumer_ir service; this one records what is transmitted. */
    public static class IrEmitter extends IConsumerIrService.Stub {
        /**
         * Synchronized lists, because a test thread polls them while a send may be adding to them
         * from a worker thread. Carriers and patterns are added in pairs, so equal indexes belong
         * to the same transmission.
         */
        public final List<Integer> carriers = Collections.synchronizedList(new ArrayList<>());
        public final List<int[]> patterns = Collections.synchronizedList(new ArrayList<>());
        /**
         * Tests can set this to false to make the platform report that there is no emitter.
         */
        public boolean present = true;

        @Override
        public boolean hasIrEmitter() {
            return present;
        }

        @Override
        public void transmit(String packageName, int carrier, int[] pattern) {
            carriers.add(carrier);
            patterns.add(pattern);
        }

        @Override
        public int[] getCarrierFrequencies() {
            // An empty array reports no carrier ranges.
            return new int[0];
        }
    }

    public static IrEmitter installIrEmitter() {
        IrEmitter emitter = new IrEmitter();
        // Registers the stub under the consumer_ir service name with ShadowServiceManager, so the
        // platform's IR manager reaches this stub.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, emitter);
        return emitter;
    }

    public static DButton button(String label, String code) {
        DButton button = new DButton();
        button.buttonLabel = label;
        button.infraredCode = code;
        // Fixed dark fill, white text and size 12 are the defaults that the colour and round-trip
        // tests compare against.
        button.backgroundColor = 0xFF444444;
        button.labelColor = 0xFFFFFFFF;
        button.labelSize = 12f;
        return button;
    }

    public static Device device(String name, String room, DButton... buttons) {
        Device device = new Device();
        device.deviceName = name;
        device.roomName = room;
        // Four columns and PRONTO_HEX are the defaults. Tests change format afterwards when they
        // need another format or none.
        device.columns = 4;
        device.format = IRCodeFormat.PRONTO_HEX;
        Collections.addAll(device.buttons, buttons);
        return device;
    }

    /** Stores the devices as the app's device list and accepts the disclaimer. */
    public static void store(Device... devices) {
        DeviceStore store = new DeviceStore(RuntimeEnvironment.getApplication());
        List<Device> list = new ArrayList<>();
        Collections.addAll(list, devices);
        // Writing replaces whatever list is stored, so a call with no devices saves an empty list.
        store.writeDevices(list);
        store.writeDisclaimer(true);
    }

    /** A device "TV" with one POWER button of the Pronto code. */
    public static Device tv() {
        return device("TV", "", button("POWER", PRONTO));
    }

    /** Sends the device's first button as the remote does and returns the reported errors. */
    public static List send(Context context, Device device) {
        IrTransmitter transmitter = new IrTransmitter(context);
        // sendButton must return non-null for the send to count. drainErrors then returns the
        // errors the send reported.
        assertNotNull(transmitter.sendButton(device, device.buttons.get(0)));
        return transmitter.drainErrors();
    }

    /** Android lists one asset level ("FENWARO"); Robolectric lists the files below it ("FENWARO/TV-100.xml"). */
    @Implements(AssetManager.class)
    public static class OneLevelAssetList extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            Set<String> names = new LinkedHashSet<>();
            // Takes the listing from the stock Robolectric asset manager and keeps only each
            // path's first segment. LinkedHashSet drops repeats and keeps first-seen order, so
            // "A/x.xml" and "A/y.xml" give "A" once.
            for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
                names.add(name.split("/")[0]);
            }
            return names.toArray(new String[0]);
        }
    }
}
