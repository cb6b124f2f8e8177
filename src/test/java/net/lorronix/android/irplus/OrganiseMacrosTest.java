/*
 * Drives the macro screen end to end under Robolectric. The main screen's menu opens the screen,
 * and the test builds two macros from device buttons, the pause slider and the rename dialog, then
 * presses OK to store them. It then reads the stored devices back, returns to the main screen,
 * presses the new macro's button, and checks both IR patterns and the time between them. A
 * TimedEmitter registered as the consumer IR binder service records each pattern together with the
 * clock at transmit. A second test checks that the screen opens and lists the macro when only the
 * macro device is stored.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.IConsumerIrService;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.mivator.DeviceStore;
import app.remote.UiHelper;

import net.lorronix.android.irplus.entities.Device;

/**
 * Menu row 4, the macro screen: steps are built from device buttons and a pause, OK stores the macro
 * device first, and its tab on the main screen sends the steps in order with the pause.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganiseMacrosTest {
    /**
     * Pronto codes shared with the timer and macro-rule tests; when sent, RADIO_ON is asserted as
     * the pattern {2210, 4420, 546}.
     */
    static final String VOLUME = "0000 006D 0002 0000 00AA 0055 0015 0040";
    static final String RADIO_ON = "0000 006D 0002 0000 0055 00AA 0015 0040";

    /** Also notes the (Robolectric) clock at each transmit, to see the pauses between codes. */
    static class TimedEmitter extends Fixtures.IrEmitter {
        /**
         * Synchronized so that transmits made on the sending thread and reads made by the test
         * thread do not race.
         */
        final List<Long> times = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void transmit(String packageName, int carrier, int[] pattern) {
            // The time is added before the pattern, so a waiter that sees two patterns is sure to
            // find two times.
            times.add(SystemClock.uptimeMillis());
            super.transmit(packageName, carrier, pattern);
        }
    }

    private TimedEmitter emitter;
    private ActivityController<MainTabbedActivity> main;

    @Before
    public void setUp() {
        Fixtures.reset();
        emitter = new TimedEmitter();
        // Registering the emitter as the CONSUMER_IR_SERVICE binder routes the app's IR transmits
        // to it.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, emitter);
        Fixtures.store(
                Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO), Fixtures.button("VOL+", VOLUME)),
                Fixtures.device("Radio", "", Fixtures.button("ON", RADIO_ON)));
        main = Robolectric.buildActivity(MainTabbedActivity.class).setup();
        // Runs the posted main-looper work so the main screen is ready before a test uses its
        // menu.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Walks every view under root and returns the first Button whose text equals label, or null
     * when none matches.
     */
    static View findButton(View root, String label) {
        for (Object view : UiHelper.flattenViews(root)) {
            if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
                return (View) view;
            }
        }
        return null;
    }

    /**
     * Clicks the labelled button inside the given scroll view, then idles the looper so the
     * screen's update is in place for the next step.
     */
    private static void tap(MacroActivity macros, int scrollView, String label) {
        findButton(macros.findViewById(scrollView), label).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the chip texts of the macro being edited, in order: device chips show as [name] and
     * pauses as +Nms, as the first assertion shows.
     */
    private static List<String> steps(MacroActivity macros) {
        ViewGroup chips = macros.findViewById(R.id.macro_devices_current_macro_container);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            texts.add(((Button) chips.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Spinner selection callbacks run on the looper, so the idle is needed before the chosen
     * device's buttons show.
     */
    private static void chooseDevice(MacroActivity macros, int position) {
        ((Spinner) macros.findViewById(R.id.macro_device_selector_spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Dispatches a down touch and an up touch at the view's centre, 10 ms apart, as a finger
     * would, rather than calling performClick.
     */
    private static void press(View button) throws InterruptedException {
        int[] xy = new int[2];
        button.getLocationOnScreen(xy);
        float x = xy[0] + button.getWidth() / 2f;
        float y = xy[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void macroIsBuiltStoredAndSentInOrderWithItsPause() throws Exception {
        ListView menu = main.get().findViewById(R.id.menuDrawerListView);
        // Menu row 4 starts the macro screen. Robolectric only records the intent, so the screen
        // is built from it here.
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main activity is paused and stopped as it would be behind the macro screen, then
        // resumed later to show the stored macro.
        main.pause().stop();
        MacroActivity macros = Robolectric.buildActivity(MacroActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        String macro = macros.getResources().getString(R.string.edit_button_macro);

        tap(macros, R.id.macro_devices_scrollview, "POWER");
        macros.findViewById(R.id.macro_add_pause).performClick();
        AlertDialog slider = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) slider.findViewById(R.id.slidervalue_seekbar)).setProgress(4);
        // Slider progress 4 is confirmed as the 200 ms pause that appears as +200ms among the
        // steps.
        slider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        chooseDevice(macros, 1);
        tap(macros, R.id.macro_devices_scrollview, "ON");
        // Choosing device 1 (Radio) inserts a [Radio] chip before ON.
        assertEquals(List.of("[TV]", "POWER", "+200ms", "[Radio]", "ON"), steps(macros));

        // For a second macro, VOL+ is added and then delete clears its steps, leaving only the
        // no-command placeholder; POWER then becomes its only step.
        macros.findViewById(R.id.macro_add_new_macro).performClick();
        ShadowLooper.idleMainLooper();
        chooseDevice(macros, 0);
        tap(macros, R.id.macro_devices_scrollview, "VOL+");
        macros.findViewById(R.id.macro_delete_macro).performClick();
        assertEquals(List.of(macros.getResources().getString(R.string.macros_no_command)), steps(macros));
        tap(macros, R.id.macro_devices_scrollview, "POWER");

        // Tapping the first macro's button twice brings up the rename dialog, which is answered
        // with Evening.
        tap(macros, R.id.macros_scrollview, macro + "1");
        tap(macros, R.id.macros_scrollview, macro + "1");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.textinput_dialog_edittext)).setText("Evening");
        ((AlertDialog) rename).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        shadowOf(macros).clickMenuItem(R.id.action_bar_ok);
        assertTrue(macros.isFinishing());
        Device stored = (Device) ((List) new DeviceStore(RuntimeEnvironment.getApplication()).readDevices()).get(0);
        assertEquals("\uf0d0", stored.deviceName);
        assertEquals("Evening", stored.buttons.get(0).buttonLabel);
        assertEquals("[TV];POWER;{200};[Radio];ON;", stored.buttons.get(0).infraredCode);
        assertEquals(macro + "2", stored.buttons.get(1).buttonLabel);
        assertEquals("[TV];POWER;", stored.buttons.get(1).infraredCode);

        main.start().resume();
        ShadowLooper.idleMainLooper();
        // After the touch press, the loop idles and sleeps, up to 100 rounds of 20 ms, until both
        // patterns have arrived.
        press(findButton(main.get().findViewById(R.id.view_pager), "Evening"));
        for (int i = 0; i < 100 && emitter.patterns.size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, emitter.patterns.size());
        assertArrayEquals(new int[]{8866, 4420, 546}, emitter.patterns.get(0));
        assertArrayEquals(new int[]{2210, 4420, 546}, emitter.patterns.get(1));
        // The gap between the two transmit times must be at least the 200 ms pause and below 500
        // ms.
        long pause = emitter.times.get(1) - emitter.times.get(0);
        assertTrue(pause >= 200 && pause < 500);
    }

    @Test
    public void theMacroScreenOpensWhenOnlyTheMacroDeviceIsLeft() {
        // Clears what setUp stored, so that only the macro device is left.
        Fixtures.reset();
        Fixtures.store(Fixtures.device("\uf0d0", "", Fixtures.button("Evening", "[TV];POWER;")));
        main = Robolectric.buildActivity(MainTabbedActivity.class).setup();
        ListView menu = main.get().findViewById(R.id.menuDrawerListView);
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
        // Even with no other device stored, the screen must open and show the stored macro's
        // button.
        MacroActivity macros = Robolectric.buildActivity(MacroActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        assertNotNull(findButton(macros.findViewById(R.id.macros_scrollview), "Evening"));
    }
}
