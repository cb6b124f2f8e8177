/*
 * Exercises the three ways the add-device screen learns codes: the LG blaster, the HTC learning
 * service, and a paired Bluetooth receiver that sends text frames. Each test opens
 * AddDeviceActivity, follows one of its buttons to the learning screen, and feeds a code into that
 * screen's hardware hook. For the phone transmitters the hook is an object read out of
 * infraredService by reflection. For Bluetooth it is the input stream of the shadow socket. Every
 * path ends by naming the device, pressing the action-bar OK item and reading the saved Device
 * back from DeviceStore. Two things must happen first: setUp resets the singletons and writes an
 * empty store, and any ShadowBuild or Bluetooth setup must be in place before the screen is built.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;
import com.lge.hardware.IRBlaster.IRBlaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import app.mivator.DeviceStore;
import app.remote.UiHelper;
import app.settings.SettingsManager;

import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

/**
 * Learning devices: with the phone's learning transmitter (LG, HTC) and from a Bluetooth receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesLearnTest {
    /**
     * The same address is given to the shadow device and to the BLUETOOTH_IR_BD_ADDR setting,
     * which makes the bonded device the one the learning screen connects to.
     */
    private static final String RECEIVER = "00:11:22:AA:BB:CC";

    @Before
    public void setUp() {
        // Singletons are cleared before the store is written, so the store and settings are
        // created fresh for this test. store() with no arguments saves an empty device list and
        // accepts the disclaimer.
        Fixtures.reset();
        Fixtures.store();
    }

    /**
     * Collects every Button under root in the order flattenViews yields them. The contains check
     * keeps each Button only once, so index 0 is always the first learned or added button.
     */
    private static List<Button> buttons(View root) {
        List<Button> buttons = new ArrayList<>();
        for (Object view : UiHelper.flattenViews(root)) {
            if (view instanceof Button && !buttons.contains(view)) {
                buttons.add((Button) view);
            }
        }
        return buttons;
    }

    /**
     * Reads the saved list again from DeviceStore and returns the first device whose name matches,
     * or null when none does.
     */
    private static Device stored(String name) {
        for (Object device : new DeviceStore(RuntimeEnvironment.getApplication()).readDevices()) {
            if (((Device) device).deviceName.equals(name)) {
                return (Device) device;
            }
        }
        return null;
    }

    /** Opens the add-device screen and from there the screen behind the given button. */
    private static Object openFromAddDevice(int buttonId, Class<?> screen) {
        // setup() takes the activity through create, start and resume, so its buttons are laid out
        // and their click listeners are set.
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        View button = add.findViewById(buttonId);
        // performClick fires even on a hidden view, so the visibility check is what proves a user
        // could reach this entry point.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The intent that the add screen started is passed to the new activity, so the target
        // screen gets the same extras. The raw Class cast lets one helper build either learning
        // screen, and callers cast the result.
        return Robolectric.buildActivity((Class) screen, shadowOf(add).getNextStartedActivity()).setup().get();
    }

    /** Adds a button through the label dialog and starts learning it. */
    private static LearnDeviceActivity learnButton(String label) {
        LearnDeviceActivity activity = (LearnDeviceActivity) openFromAddDevice(R.id.add_device_learn, LearnDeviceActivity.class);
        // Opens the label dialog. Its OK handler adds an unlearned button that is named after the
        // typed text.
        activity.findViewById(R.id.learn_dev_new_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textinput_dialog_edittext)).setText(label);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's OK handler posted, so the new button exists before the layout
        // is searched.
        ShadowLooper.idleMainLooper();
        Button button = buttons(activity.findViewById(R.id.learn_dev_scroll_layout)).get(0);
        // A button that is waiting for a code shows its label followed by one icon glyph.
        // assertLearnedAndSave expects a different glyph once the button has a code.
        assertEquals(label + " \uf0a6", button.getText().toString());
        // Tapping the unlearned button starts learning on the phone's transmitter; the tests then
        // check the blaster's flag or deliver a frame.
        button.performClick();
        return activity;
    }

    private static void assertLearnedAndSave(LearnDeviceActivity activity, String label) {
        // The learned result reaches the button through the main looper, so the looper is idled
        // before the label and tint are read.
        ShadowLooper.idleMainLooper();
        Button button = buttons(activity.findViewById(R.id.learn_dev_scroll_layout)).get(0);
        assertEquals(label + " \uf00c", button.getText().toString());
        assertEquals(0xFF1E7854, ViewCompat.getBackgroundTintList(button).getDefaultColor());
        ((EditText) activity.findViewById(R.id.learn_dev_dev_name)).setText("Learned box");
        // The OK menu item saves the device under the typed name and finishes the screen. stored()
        // relies on this write.
        shadowOf(activity).clickMenuItem(R.id.action_bar_ok);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCodeLearnedByTheLgBlasterIsStored() {
        // The service reads the manufacturer and model when the activity creates it, so they must
        // be set before learnButton builds the screen.
        ShadowBuild.setManufacturer("LGE");
        ShadowBuild.setModel("LG-D855");
        LearnDeviceActivity activity = learnButton("POWER");
        // The activity's service keeps the LG IRBlaster in a private field. Reading it lets the
        // test call the blaster's learning callback directly.
        IRBlaster blaster = ReflectionHelpers.getField(activity.infraredService, "blaster");
        assertTrue(blaster.learning);

        // Simulates the blaster reporting a learned code: the number 7 and a byte payload.
        blaster.learned(7, new byte[]{1, -2, 3});

        assertLearnedAndSave(activity, "POWER");
        assertFalse(blaster.learning);
        Device device = stored("Learned box");
        assertEquals(IRCodeFormat.UEI_LG_LEARNED, device.format);
        // The stored code is the number, a colon and the bytes in Arrays.toString form. For
        // example, 7 and {1, -2, 3} become "7:[1, -2, 3]".
        assertEquals("7:[1, -2, 3]", device.getButtonByLabel("POWER").infraredCode);
    }

    @Test
    public void aFrameLearnedByTheHtcServiceIsStoredAsRawTimings() {
        ShadowBuild.setManufacturer("HTC");
        LearnDeviceActivity activity = learnButton("MUTE");
        // The HTC path is two levels deep: the service's irManager holds the CIRControl that
        // delivers learned frames.
        Object manager = ReflectionHelpers.getField(activity.infraredService, "irManager");
        CIRControl control = ReflectionHelpers.getField(manager, "cirControl");

        // carrier cycles at 38000 Hz, stored as microseconds at 1e6 / 38000 = 26 us per cycle
        control.deliverLearned(new HtcIrData(1, 38000, new int[]{342, 171, 21, 64, 21, 21}));

        assertLearnedAndSave(activity, "MUTE");
        Device device = stored("Learned box");
        assertEquals(IRCodeFormat.WINLIRC_RAW, device.format);
        // Each cycle count is multiplied by a whole 26: 342 × 26 = 8892, 171 × 26 = 4446, 21 × 26
        // = 546 and 64 × 26 = 1664. That is why 342 cycles are not stored as 9000.
        assertEquals("8892 4446 546 1664 546 546", device.getButtonByLabel("MUTE").infraredCode);
    }

    private static BluetoothSocket bondedReceiver() throws IOException {
        // Without BLUETOOTH_CONNECT granted, the screen's adapter and socket calls would be
        // refused under the shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice receiver = ShadowBluetoothDevice.newInstance(RECEIVER);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is marked enabled and given this single bonded device, so the screen finds
        // the receiver among the bonded devices.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Set.of(receiver));
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).put("BLUETOOTH_IR_BD_ADDR", RECEIVER);
        // the shadow hands out one socket for every record
        return receiver.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /**
     * Polls for up to 500 × 20 ms, which is 10 s. Between checks it idles the main looper, so
     * results that the connection thread posts to the UI get applied. The final assert fails the
     * test if the condition never held.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String snackbarText(LearnDeviceBluetoothActivity activity) {
        // Returns null while no snackbar has been added to the window's view tree, so a caller can
        // tell "no message" apart from an empty one.
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void aCodeFromTheBluetoothReceiverBecomesARenamedButtonOfTheStoredDevice() throws Exception {
        BluetoothSocket socket = bondedReceiver();
        // The frame is queued in the socket before the screen connects, so it is the first thing
        // read once listening starts.
        shadowOf(socket).getInputStreamFeeder().write(
                "STARTLEARN [8]: +9000 -4500 +560 -560 +560 -1690 +100 -560 ENDLEARN".getBytes(StandardCharsets.UTF_8));
        LearnDeviceBluetoothActivity activity =
                (LearnDeviceBluetoothActivity) openFromAddDevice(R.id.add_device_learn_bt, LearnDeviceBluetoothActivity.class);
        Button listen = activity.findViewById(R.id.learn_start_listening);
        listen.performClick();

        View list = activity.findViewById(R.id.learn_dev_bt_scroll_layout);
        // Connecting and reading happen off the test thread, so the test waits until the parsed
        // frame has become a button.
        waitFor(() -> !buttons(list).isEmpty());
        assertEquals("Connected to Bluetooth. Now listening..", listen.getText().toString());
        Button learned = buttons(list).get(0);
        // A code from the receiver arrives as a button with a placeholder label. Tapping it opens
        // the rename dialog.
        assertEquals("New Button", learned.getText().toString());

        learned.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_button_label)).setText("POWER");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Applies the rename before the second frame is fed, so the rename and the later code are
        // checked in that order.
        ShadowLooper.idleMainLooper();
        // a code received after the rename is kept too
        shadowOf(socket).getInputStreamFeeder().write(
                "STARTLEARN [8]: +9000 -4500 +560 -1690 +560 -560 ENDLEARN".getBytes(StandardCharsets.UTF_8));
        // The second frame adds a second button rather than replacing the renamed one.
        waitFor(() -> buttons(list).size() == 2);
        ((EditText) activity.findViewById(R.id.learn_dev_bt_name)).setText("Receiver box");
        shadowOf(activity).clickMenuItem(R.id.action_bar_ok);

        assertTrue(activity.isFinishing());
        Device device = stored("Receiver box");
        assertEquals(IRCodeFormat.WINLIRC_RAW, device.format);
        // For the POWER code, the signs are dropped and the 100 is left out because it is 120 or
        // less. So +9000 -4500 +560 -560 +560 -1690 +100 -560 becomes 9000 4500 560 560 560 1690
        // 560, seven values.
        assertEquals(2, device.buttons.size());
        // signs dropped, values of 120 and less left out
        assertEquals("9000 4500 560 560 560 1690 560", device.getButtonByLabel("POWER").infraredCode);
    }

    @Test
    public void aFailedBluetoothConnectionIsShownAndListeningCanBeRetried() throws Exception {
        BluetoothSocket socket = bondedReceiver();
        // The shadow socket will throw this IOException from connect(), which drives the screen's
        // failure path.
        shadowOf(socket).setConnectException(new IOException("connection refused"));
        socket.close();
        LearnDeviceBluetoothActivity activity =
                (LearnDeviceBluetoothActivity) openFromAddDevice(R.id.add_device_learn_bt, LearnDeviceBluetoothActivity.class);
        Button listen = activity.findViewById(R.id.learn_start_listening);
        // Android lets only the UI thread change a view: note each thread that changes the text
        List<Thread> writers = new ArrayList<>();
        // The watcher records the thread behind every text change on the listen button, so the
        // test can check where the updates ran.
        listen.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                writers.add(Thread.currentThread());
            }
        });
        listen.performClick();
        // The button is disabled as soon as the connect attempt starts and stays disabled until
        // the attempt fails.
        assertFalse(listen.isEnabled());

        // Waits until the failure handler has run and re-enabled the button.
        waitFor(listen::isEnabled);
        assertEquals("Connect and listen for codes", listen.getText().toString());
        assertEquals("Bluetooth connection failed. Please check hardware and retry.", snackbarText(activity));
        // Runs anything still queued, so every text change has been recorded before the writers
        // are checked.
        ShadowLooper.idleMainLooper();
        // At least two changes are needed (the waiting text and the reset text) for the
        // same-thread check to mean anything.
        assertTrue(writers.size() > 1);
        for (Thread writer : writers) {
            assertEquals(Thread.currentThread(), writer);
        }
        // A second tap starts a new attempt, and the text switches to the waiting message at once
        // on the test thread.
        listen.performClick();
        assertEquals("Please wait...", listen.getText().toString());
    }
}
