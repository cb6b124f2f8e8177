/*
 * Covers the edit-layout screen, which MainTabbedActivity opens from row 2 of its menu drawer.
 * openEditLayout stores the devices, starts the main screen, taps that row and passes the
 * resulting intent through a Parcel into EditLayoutActivity. Tests then tap a button to open its
 * editor dialog, change fields or sub-dialogs, confirm with OK, and save with the action-bar OK
 * item. The saved result is checked by reading DeviceStore again, and in one case by resuming the
 * kept main-screen controller. The emitter installed in setUp records transmissions for the
 * test-code case.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import app.common.ProtocolConstants;
import app.mivator.DeviceStore;
import app.remote.UiHelper;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

/**
 * The edit layout screen, started from the main screen's menu row "edit layout".
 */
@RunWith(RobolectricTestRunner.class)
public class EditLayoutTest {
    /**
     * Records what the test-code button transmits. It is installed after reset() so the platform
     * IR service the app looks up is this one.
     */
    private Fixtures.IrEmitter emitter;
    /**
     * Kept after openEditLayout so a test can pause and resume the main screen and check that it
     * shows the saved layout.
     */
    private ActivityController<MainTabbedActivity> main;

    @Before
    public void setUp() {
        Fixtures.reset();
        emitter = Fixtures.installIrEmitter();
    }

    /**
     * Returns the first Button whose text equals label exactly, or null. Callers that need a
     * button dereference the result at once, so a missing label surfaces as an exception.
     */
    private static View findButton(View root, String label) {
        for (Object view : UiHelper.flattenViews(root)) {
            if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
                return (View) view;
            }
        }
        return null;
    }

    /** Starts the main screen on the stored devices and taps the menu row "edit layout". */
    private EditLayoutActivity openEditLayout(Device... devices) {
        // The devices must be in the store before MainTabbedActivity is built, because the main
        // screen loads them when it starts.
        Fixtures.store(devices);
        main = Robolectric.buildActivity(MainTabbedActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ListView menu = main.get().findViewById(R.id.menuDrawerListView);
        // Row 2 of the drawer is "edit layout". The view argument is null because this row's
        // handler only needs the position.
        menu.performItemClick(null, 2, 2);
        // The main screen starts the editor through startActivity, and the shadow records that
        // intent rather than launching anything.
        Intent intent = Shadows.shadowOf(main.get()).getNextStartedActivity();
        // Android hands the extras over marshalled, so the screen gets its own copy of the device.
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back makes the editor work on an
        // unmarshalled copy. Edits can then only reach the main screen through the store, as they
        // do on a device.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        EditLayoutActivity activity = Robolectric.buildActivity(EditLayoutActivity.class, delivered).setup().get();
        // Lets the editor finish any layout work it posted before a test looks up its buttons.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the button with this label on the edit screen and returns the button editor. */
    private static AlertDialog editButton(EditLayoutActivity activity, String label) {
        // Finds the button by its visible text inside the editor's scroll view. A click opens that
        // button's editor dialog.
        findButton(activity.findViewById(R.id.buttonScrollView), label).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText field(AlertDialog dialog, int id) {
        // findViewById on the dialog is generic, so one helper returns an EditText for any field
        // id.
        return dialog.findViewById(id);
    }

    private static void ok(AlertDialog dialog) {
        // OK applies the edits to the button in the editor. The looper idle runs the resulting
        // layout refresh before the next lookup.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Device stored(String name) {
        for (Object device : new DeviceStore(RuntimeEnvironment.getApplication()).readDevices()) {
            // Calls equals on the name argument, so a stored device without a name is skipped
            // rather than compared.
            if (name.equals(((Device) device).deviceName)) {
                return (Device) device;
            }
        }
        return null;
    }

    @Test
    public void editedButtonIsStoredAndShownOnTheMainScreen() {
        EditLayoutActivity activity = openEditLayout(Fixtures.device("TV", "",
                Fixtures.button("POWER", Fixtures.PRONTO), Fixtures.button("MUTE", Fixtures.PRONTO)));

        AlertDialog dialog = editButton(activity, "POWER");
        // Label, code, label size and span are all edited in one pass. The later assertions prove
        // that each one reached the store.
        field(dialog, R.id.edit_button_label).setText("ON");
        field(dialog, R.id.edit_button_ircode).setText("0000 006D 0001 0000 0155 00AA");
        field(dialog, R.id.edit_button_labelsize).setText("20.5");
        field(dialog, R.id.edit_button_span).setText("2");
        ok(dialog);

        // Enter in a field saves too; text that does not parse keeps the size and span.
        dialog = editButton(activity, "ON");
        // The blank size and span fields are left unparsable, and the stored values stay 20.5 and
        // 2.
        field(dialog, R.id.edit_button_labelsize).setText("");
        field(dialog, R.id.edit_button_span).setText("");
        EditText label = field(dialog, R.id.edit_button_label);
        label.setText("POWER ON");
        // Enter pressed in the label field closes the dialog just as OK does, so the new label
        // appears on the edit screen.
        label.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNotNull(findButton(activity.findViewById(R.id.buttonScrollView), "POWER ON"));

        assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.action_bar_ok));
        assertTrue(activity.isFinishing());
        // The edited button stays at index 0 and MUTE stays at index 1, so editing keeps the
        // button order.
        DButton saved = stored("TV").buttons.get(0);
        assertEquals("POWER ON", saved.buttonLabel);
        assertEquals("0000 006D 0001 0000 0155 00AA", saved.infraredCode);
        // The size parsed from "20.5" is stored exactly. A delta of 0 rejects any rounding.
        assertEquals(20.5f, saved.labelSize, 0f);
        assertEquals(2, saved.span);
        assertEquals("MUTE", stored("TV").buttons.get(1).buttonLabel);

        // Pausing and resuming makes the main screen read the store again, so the new label shows
        // in its view pager.
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNotNull(findButton(main.get().findViewById(R.id.view_pager), "POWER ON"));
    }

    @Test
    public void coloursFromSlidersAndFieldsAreApplied() {
        DButton power = Fixtures.button("POWER", Fixtures.PRONTO);
        // A black fill is set, so typing 255 into red alone gives a result that can be checked
        // exactly: 0xFFFF0000.
        power.backgroundColor = 0xFF000000;
        EditLayoutActivity activity = openEditLayout(Fixtures.device("TV", "", power));
        AlertDialog dialog = editButton(activity, "POWER");
        // Opens the colour dialog from the button editor. The dialog edits the fill until the text
        // radio is picked.
        dialog.findViewById(R.id.edit_button_colors_ico).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();

        // Fill is edited first: 255 typed into the red field.
        ((EditText) colours.findViewById(R.id.color_chooser_edit_r)).setText("255");
        // Text colour: the blue slider one step down (100 % to 99 %).
        colours.findViewById(R.id.color_chooser_radio_text).performClick();
        // The slider moves in percent. Focus must be on it before the key event, or DPAD_LEFT
        // would not change its progress.
        SeekBar blue = colours.findViewById(R.id.color_chooser_blue);
        blue.requestFocus();
        blue.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(99, blue.getProgress());
        // The text colour starts white from Fixtures.button. At 99 %, the blue field shows 255 ×
        // 99 / 100 = 252.45 as 252.
        assertEquals("252", ((EditText) colours.findViewById(R.id.color_chooser_edit_b)).getText().toString());

        ok(colours);
        ok(dialog);
        assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.action_bar_ok));
        DButton saved = stored("TV").buttons.get(0);
        assertEquals(0xFFFF0000, saved.backgroundColor);
        // Blue 252 is 0xFC, so the stored text colour is 0xFFFFFFFC while red and green stay 255.
        assertEquals(0xFFFFFFFC, saved.labelColor);
    }

    @Test
    public void chosenIconBecomesTheLabel() {
        EditLayoutActivity activity = openEditLayout(Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO)));
        AlertDialog dialog = editButton(activity, "POWER");
        dialog.findViewById(R.id.edit_button_iconchooser).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        GridLayout grid = chooser.findViewById(R.id.icon_chooser_grid);
        // Picks the fourth icon in the chooser's grid. Its OK writes the icon into the label field
        // of the still-open button editor.
        grid.getChildAt(3).performClick();
        ok(chooser);

        EditText label = field(dialog, R.id.edit_button_label);
        // The field shows the single code point U+F004 in the icon font.
        assertEquals(new String(Character.toChars(0xF004)), label.getText().toString());
        assertEquals(ResourcesCompat.getFont(activity, R.font.materialdesignicons), label.getTypeface());
        ok(dialog);
        assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.action_bar_ok));
        // The store holds U+FF004, not the U+F004 that the label field showed. The test pins both
        // values.
        assertEquals(new String(Character.toChars(0xFF004)), stored("TV").buttons.get(0).buttonLabel);
    }

    @Test
    public void macroFlagClearsTheCodeAndUntickingGivesAFormat() {
        // Starts as a macro whose code is a macro script, on a device with no code format.
        DButton macro = Fixtures.button("ALL OFF", "[TV];POWER;");
        macro.isMacro = true;
        Device macros = Fixtures.device("Macros", "", macro);
        macros.format = null;
        EditLayoutActivity activity = openEditLayout(macros);
        AlertDialog dialog = editButton(activity, "ALL OFF");
        CheckBox flag = dialog.findViewById(R.id.edit_button_macro_checkbox);
        View help = dialog.findViewById(R.id.edit_button_macrohelp);

        // The first click unticks the macro flag. The code is cleared, the macro help is hidden,
        // and IRP_NOTATION is filled into the format field because the device had none.
        flag.performClick();
        assertEquals("", field(dialog, R.id.edit_button_ircode).getText().toString());
        assertEquals(View.GONE, help.getVisibility());
        assertEquals("IRP_NOTATION", field(dialog, R.id.edit_button_format).getText().toString());

        field(dialog, R.id.edit_button_ircode).setText("{38000}100,200");
        // Ticking the flag again clears the code typed while it was off and shows the help again.
        flag.performClick();
        assertEquals("", field(dialog, R.id.edit_button_ircode).getText().toString());
        assertEquals(View.VISIBLE, help.getVisibility());
        ok(dialog);
        assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.action_bar_ok));
        Device saved = stored("Macros");
        // The format chosen while the flag was off is saved on the device, even though the button
        // ends up a macro with an empty code.
        assertEquals(IRCodeFormat.IRP_NOTATION, saved.format);
        assertTrue(saved.buttons.get(0).isMacro);
        assertEquals("", saved.buttons.get(0).infraredCode);
    }

    @Test
    public void testCodeSendsTheEditedCodeWithoutStoringIt() throws Exception {
        EditLayoutActivity activity = openEditLayout(Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO)));
        AlertDialog dialog = editButton(activity, "POWER");
        // Two pairs are given, so the sent pattern shows how a second pair and a trailing space
        // are handled.
        field(dialog, R.id.edit_button_ircode).setText("0000 006D 0002 0000 00AA 0055 0015 0040");
        dialog.findViewById(R.id.test_code_btn).performClick();
        // The send finishes on another thread, so the test polls for up to 50 × 20 ms, which is 1
        // s, idling the main looper between checks.
        for (int i = 0; i < 50 && emitter.patterns.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, emitter.patterns.size());
        // Each hex count is multiplied by 26: 0x00AA = 170 gives 4420, 0x0055 = 85 gives 2210 and
        // 0x0015 = 21 gives 546. The final 0x0040 space is not in the pattern.
        assertArrayEquals(new int[]{4420, 2210, 546}, emitter.patterns.get(0));

        View button = findButton(activity.findViewById(R.id.buttonScrollView), "POWER");
        // The button's DButton tag still holds the old code, so a test send does not change the
        // button.
        assertEquals(Fixtures.PRONTO, ((DButton) button.getTag(R.id.DBUTTON_TRANSFER)).infraredCode);
        // Cancel throws away the typed code, so the saved code stays the fixture's PRONTO value.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.action_bar_ok));
        assertEquals(Fixtures.PRONTO, stored("TV").buttons.get(0).infraredCode);
    }

    @Test
    public void volumeKeysAreAssignedAndTurnedOn() {
        EditLayoutActivity activity = openEditLayout(Fixtures.device("TV", "",
                Fixtures.button("VOL+", Fixtures.PRONTO), Fixtures.button("VOL-", Fixtures.PRONTO)));
        View scroll = activity.findViewById(R.id.buttonScrollView);
        // A long click opens the hardware-button dialog for that button, and picking a volume key
        // there assigns the key to it.
        findButton(scroll, "VOL+").performLongClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.hardwarebutton_volup).performClick();
        findButton(scroll, "VOL-").performLongClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.hardwarebutton_voldn).performClick();

        assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.action_bar_ok));
        Device saved = stored("TV");
        assertEquals("VOL+", saved.hw_button_volup_label);
        assertEquals("VOL-", saved.hw_button_voldown_label);
        // Assigning volume keys also turns on the USE_HARDWARE_BUTTONS setting. Its value is read
        // from the map that DeviceStore.readSettings returns.
        assertEquals(true, ((java.util.Map) new DeviceStore(activity).readSettings()).get("USE_HARDWARE_BUTTONS"));
    }

    @Test
    public void voiceResultSetsTheVoiceCommand() {
        EditLayoutActivity activity = openEditLayout(Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO)));
        AlertDialog dialog = editButton(activity, "POWER");
        dialog.findViewById(R.id.voice_setup_btn).performClick();
        // The voice button asks a speech recognizer for a result under the app's own request code.
        // The shadow records that request.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals(ProtocolConstants.VOICE_RECOGNITION_REQUEST, request.requestCode);
        Intent result = new Intent();
        result.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("tv on", "tv one")));
        // Delivers two recognizer results as if speech recognition had returned them.
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);

        ok(dialog);
        assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.action_bar_ok));
        // All results are kept, joined with ", " in the order they were delivered.
        assertEquals("tv on, tv one", stored("TV").buttons.get(0).voiceCommand);
    }
}
