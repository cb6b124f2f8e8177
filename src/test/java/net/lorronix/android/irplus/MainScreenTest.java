/*
 * Tests the main remote screen under Robolectric: the first-start disclaimer, the empty-state
 * panel, the rooms drawer, sending codes from taps, holds and volume keys, and the error and debug
 * displays. The static helpers here start the activity, find a remote button by its label, send
 * touches at its centre, and read the tab strip and the snackbar; MainScreenMenuTest reuses them.
 * Sending is observed asynchronously, so tests that expect output poll with waitFor and then read
 * the carriers and patterns that the installed Fixtures.IrEmitter recorded. An empty patterns list
 * is how a test shows that nothing was sent.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.ProtocolConstants;
import app.mivator.DeviceStore;
import app.remote.UiHelper;
import app.settings.SettingsManager;
import app.widget.IrPreviewView;

import net.lorronix.android.irplus.entities.Device;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** A second Pronto code whose first mark (0x00AA) differs from Fixtures.PRONTO's. */
    static final String PRONTO_2 = "0000 006D 0002 0000 00AA 00AA 0015 0040";

    /**
     * Installed afresh for each test; its recorded lists are what the sending tests assert on.
     */
    private Fixtures.IrEmitter emitter;

    @Before
    public void setUp() {
        Fixtures.reset();
        emitter = Fixtures.installIrEmitter();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SettingsManager settings() {
        return SettingsManager.getInstance(app());
    }

    /**
     * setupActivity runs the activity up to resumed. Idling afterwards lets posted UI work finish
     * before the caller reads views or dialogs.
     */
    static MainTabbedActivity start() {
        MainTabbedActivity activity = Robolectric.setupActivity(MainTabbedActivity.class);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Walks every view under root that UiHelper.flattenViews returns and gives back the first
     * Button whose text equals the label exactly, or null when none does.
     */
    static View findButton(View root, String label) {
        for (Object view : UiHelper.flattenViews(root)) {
            if (view instanceof android.widget.Button && label.equals(((android.widget.Button) view).getText().toString())) {
                return (View) view;
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds or about two seconds have passed. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A hundred rounds of 20 ms give the two seconds. On timeout it returns without failing,
        // so callers assert the condition again themselves.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Sends a single event at the button's centre in screen coordinates, with both down time and
     * event time set to now. For a 100 by 40 button at (10, 20) that is (60, 40).
     */
    static void touch(View button, int action) {
        int[] xy = new int[2];
        button.getLocationOnScreen(xy);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[0] + button.getWidth() / 2f, xy[1] + button.getHeight() / 2f, 0));
    }

    /** Taps the button with this label on the shown remote, as a finger does: down, then up. */
    public static void press(MainTabbedActivity activity, String label) {
        // Searching only under view_pager keeps the lookup to the shown remote layouts.
        View button = findButton(activity.findViewById(R.id.view_pager), label);
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
    }

    /**
     * The first child of deviceTabs is taken as the strip, holding one TextView per tab; titles
     * are read in strip order, which tests compare with stored order.
     */
    static List<String> tabTitles(MainTabbedActivity activity) {
        ViewGroup strip = (ViewGroup) activity.deviceTabs.getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /**
     * Looked up from the decor view because the snackbar's parent is not known; null means no
     * snackbar is shown.
     */
    static String snackbarText(MainTabbedActivity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Clicks the rooms drawer row with this title and type (the last one, for a device listed twice). */
    static void clickRoomsDrawer(MainTabbedActivity activity, String title, ItemType type) {
        ListView list = activity.findViewById(R.id.roomsDrawerListView);
        // Stays -1 when no row matches. The loop keeps overwriting it, so the last matching row
        // wins.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DrawerItem item = (DrawerItem) list.getAdapter().getItem(i);
            if (item.title.equals(title) && item.type == type) {
                position = i;
            }
        }
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstStartShowsTheDisclaimerUntilAgreed() {
        MainTabbedActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable and with no negative button, so the back press below must leave it
        // showing.
        assertFalse(Shadows.shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(new DeviceStore(activity).readDisclaimer());

        // Counting shown dialogs before a second start: an unchanged count means the stored
        // agreement kept the disclaimer from appearing again.
        int shown = ShadowDialog.getShownDialogs().size();
        Fixtures.reset();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withoutDevicesTheWelcomePanelOpensAddDevice() {
        // Called with no devices, so the screen starts with an empty list and shows the welcome
        // panel.
        Fixtures.store();
        MainTabbedActivity activity = start();
        View pager = activity.findViewById(R.id.view_pager);
        assertEquals(activity.getString(R.string.integrated_blaster_mode),
                ((TextView) pager.findViewById(R.id.flavor_info_panel_infotext)).getText().toString());

        pager.findViewById(R.id.add_device_button).performClick();
        // The add button starts AddDeviceActivity for result with REQUEST_ADD_DEVICE and an empty
        // room name, the room of the global list.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddDeviceActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ProtocolConstants.REQUEST_ADD_DEVICE, started.requestCode);
        assertEquals("", started.intent.getStringExtra(ProtocolConstants.EXTRA_ROOM_NAME));
        AddDeviceActivity screen = Robolectric.buildActivity(AddDeviceActivity.class, started.intent).setup().get();
        assertNotNull(screen.findViewById(R.id.add_device_add));
    }

    @Test
    public void roomsDrawerChangesTheTabsAndSelectsTheDevice() {
        Fixtures.store(Fixtures.device("Radio", "Living"), Fixtures.device("TV", "Living"), Fixtures.device("Lamp", "Bedroom"));
        MainTabbedActivity activity = start();
        // the global list first: its room is the empty name, which holds every device
        assertEquals("", activity.getSelectedRoom());
        assertEquals(List.of("Radio", "TV", "Lamp"), tabTitles(activity));

        clickRoomsDrawer(activity, "Bedroom", ItemType.ROOM);
        assertEquals("Bedroom", activity.getSelectedRoom());
        assertEquals(List.of("Lamp"), tabTitles(activity));

        // A device row switches the tabs to that device's room, Living, and selects TV; it is
        // second there, so the pager sits on index 1.
        clickRoomsDrawer(activity, "TV", ItemType.DEVICE);
        assertEquals(List.of("Radio", "TV"), tabTitles(activity));
        assertEquals("TV", activity.getSelectedDevice().deviceName);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void pressingAButtonSendsItsCode() throws Exception {
        Fixtures.store(Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO)));
        MainTabbedActivity activity = start();
        press(activity, "POWER");
        waitFor(() -> !emitter.patterns.isEmpty());
        assertEquals(1, emitter.patterns.size());
        // The carrier and durations are the values the emitter recorded for Fixtures.PRONTO.
        assertEquals(38028, (int) emitter.carriers.get(0));
        assertArrayEquals(new int[]{8866, 4420, 546}, emitter.patterns.get(0));
    }

    @Test
    public void holdingAButtonRepeatsUntilReleased() throws Exception {
        // A 20 ms repeat interval makes repeats arrive quickly enough for waitFor's two-second
        // limit.
        settings().put("BUTTON_REPEAT_FREQUENCY", 20L);
        Fixtures.store(Fixtures.device("TV", "", Fixtures.button("VOL+", Fixtures.PRONTO)));
        MainTabbedActivity activity = start();
        View button = findButton(activity.findViewById(R.id.view_pager), "VOL+");
        touch(button, MotionEvent.ACTION_DOWN);
        waitFor(() -> emitter.patterns.size() > 2);
        touch(button, MotionEvent.ACTION_UP);
        assertTrue(emitter.patterns.size() > 2);
        // The first 200 ms lets any send already under way land; an unchanged count over the next
        // 200 ms shows that repeating stopped.
        Thread.sleep(200);
        int sent = emitter.patterns.size();
        Thread.sleep(200);
        assertEquals(sent, emitter.patterns.size());
    }

    @Test
    public void slidingOffOrACancelledTouchStopsSending() throws Exception {
        Fixtures.store(Fixtures.device("TV", "", Fixtures.button("VOL+", Fixtures.PRONTO)));
        MainTabbedActivity activity = start();
        View button = findButton(activity.findViewById(R.id.view_pager), "VOL+");
        // held past the repeat interval off the button, then lifted there: nothing is sent
        touch(button, MotionEvent.ACTION_DOWN);
        long now = SystemClock.uptimeMillis();
        // (1000, 1000) lies outside the button, so the finger has slid off it before the long
        // hold.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1000, 1000, 0));
        Thread.sleep(700);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1000, 1000, 0));
        Thread.sleep(200);
        assertTrue(emitter.patterns.isEmpty());

        // held, then the pager takes the touch over: the repeats stop
        settings().put("BUTTON_REPEAT_FREQUENCY", 20L);
        touch(button, MotionEvent.ACTION_DOWN);
        waitFor(() -> emitter.patterns.size() > 1);
        // ACTION_CANCEL is what a view receives when a parent such as the pager takes the gesture
        // over.
        touch(button, MotionEvent.ACTION_CANCEL);
        Thread.sleep(200);
        int sent = emitter.patterns.size();
        Thread.sleep(200);
        assertEquals(sent, emitter.patterns.size());
    }

    @Test
    public void aBadCodeShowsTheErrorSnackbar() throws Exception {
        // An unparsable code must surface as the error_bad_ir_code snackbar and send nothing.
        Fixtures.store(Fixtures.device("TV", "", Fixtures.button("POWER", "garbage")));
        MainTabbedActivity activity = start();
        press(activity, "POWER");
        waitFor(() -> snackbarText(activity) != null);
        assertEquals(activity.getString(R.string.error_bad_ir_code), snackbarText(activity));
        assertTrue(emitter.patterns.isEmpty());
    }

    @Test
    public void aButtonOnAPartlyFilledRowKeepsItsSpanWidth() {
        // Five buttons, with the fifth expected to be as wide as the first, so a row holding fewer
        // buttons does not stretch them.
        String p = Fixtures.PRONTO;
        Fixtures.store(Fixtures.device("TV", "", Fixtures.button("A", p), Fixtures.button("B", p),
                Fixtures.button("C", p), Fixtures.button("D", p), Fixtures.button("E", p)));
        View pager = start().findViewById(R.id.view_pager);
        assertEquals(findButton(pager, "A").getWidth(), findButton(pager, "E").getWidth());
    }

    @Test
    public void debugDisplayShowsTheWaveform() throws Exception {
        settings().put("DEBUG_DISPLAY_IR_CODE", true);
        Fixtures.store(Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO)));
        MainTabbedActivity activity = start();
        ViewGroup visual = activity.findViewById(R.id.visual_ir_code);
        // Empty before the press, so the IrPreviewView found afterwards was added by sending.
        assertEquals(0, visual.getChildCount());
        press(activity, "POWER");
        waitFor(() -> visual.getChildCount() > 0);
        assertTrue(visual.getChildAt(0) instanceof IrPreviewView);
    }

    @Test
    public void setMetadataButtonStoresTheTextOnTheDevice() {
        // A button whose code is SET_METADATA opens a text dialog instead of sending; the entered
        // text ends up in the device's metadata, and the emitter stays empty.
        Fixtures.store(Fixtures.device("Box", "", Fixtures.button("HOST", "SET_METADATA")));
        MainTabbedActivity activity = start();
        findButton(activity.findViewById(R.id.view_pager), "HOST").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textinput_dialog_edittext)).setText("127.0.0.1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("127.0.0.1", ((Device) new DeviceStore(activity).readDevices().get(0)).metadata);
        assertTrue(emitter.patterns.isEmpty());
    }

    @Test
    public void volumeKeysSendTheAssignedButtonsOnlyWhenEnabled() {
        settings().put("USE_HARDWARE_BUTTONS", true);
        Device tv = Fixtures.device("TV", "", Fixtures.button("UP", Fixtures.PRONTO), Fixtures.button("DOWN", PRONTO_2));
        // The volume keys are mapped to buttons by their labels.
        tv.hw_button_volup_label = "UP";
        tv.hw_button_voldown_label = "DOWN";
        Fixtures.store(tv);
        // A phone's window is in touch mode, where the tab strip takes no key focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainTabbedActivity activity = start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Two sends whose first entries differ, which tells UP's code from DOWN's because
        // PRONTO_2's first mark differs from Fixtures.PRONTO's.
        assertEquals(2, emitter.patterns.size());
        assertEquals(8866, emitter.patterns.get(0)[0]);
        assertEquals(4420, emitter.patterns.get(1)[0]);

        // Turned off on the running activity, with no restart; the further volume key must then
        // send nothing.
        settings().put("USE_HARDWARE_BUTTONS", false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(2, emitter.patterns.size());
    }
}
