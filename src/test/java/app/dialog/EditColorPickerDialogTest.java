/*
 * Robolectric tests of ColorPickerDialog over a real EditLayoutActivity started with a one-device
 * intent. Typing is done by replacing text in the field's Editable, so the fields' limits and
 * listeners run as they do for the keyboard. Each field is tied to a percent slider, so a value
 * reloaded from a slider comes back on the slider's step: 200 shows as 198 and 128 as 127.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.lorronix.android.irplus.EditLayoutActivity;
import net.lorronix.android.irplus.Fixtures;
import net.lorronix.android.irplus.R;

/**
 * The colour dialog's 0-255 fields and its fill/text switch, opened on the edit layout screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EditColorPickerDialogTest {
    private ColorPickerDialog picker;

    @Before
    public void setUp() {
        Fixtures.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditLayoutActivity.class);
        intent.putExtra("DEVICE_TO_EDIT", Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO)));
        EditLayoutActivity activity = Robolectric.buildActivity(EditLayoutActivity.class, intent).setup().get();
        // Fill 51/102/153 (values the percent sliders hold exactly), text 200/200/200.
        picker = new ColorPickerDialog(activity, 0xFF336699, 0xFFC8C8C8);
    }

    private EditText field(int id) {
        // Fields are looked up in the dialog's own view, not in the activity.
        return picker.dialog.findViewById(id);
    }

    /** Types as the keyboard does: the text replaces the selection start..end. */
    private static void type(EditText field, int start, int end, String text) {
        field.getText().replace(start, end, text);
    }

    @Test
    public void fieldsTakeZeroTo255() {
        EditText red = field(R.id.color_chooser_edit_r);
        EditText green = field(R.id.color_chooser_edit_g);

        // The whole "51" selected and replaced; then nothing above 255, wherever it is typed.
        type(red, 0, red.length(), "25");
        assertEquals("25", red.getText().toString());
        // "3" in front would make 325 and "6" behind would make 256, so both edits are refused.
        type(red, 0, 0, "3");
        type(red, red.length(), red.length(), "6");
        assertEquals("25", red.getText().toString());

        type(red, 0, red.length(), "204");
        // 204 = 0xCC goes straight into the red channel without slider rounding.
        assertEquals(0xFFCC6699, picker.fillColor);
        // 0 is a channel value like any other.
        type(green, 0, green.length(), "0");
        assertEquals(0xFFCC0099, picker.fillColor);
    }

    @Test
    public void switchingBetweenFillAndTextKeepsBothColours() {
        picker.dialog.findViewById(R.id.color_chooser_radio_text).performClick();
        // The fields show the slider values: 200 is 78 %, shown as 198.
        assertEquals("198", field(R.id.color_chooser_edit_g).getText().toString());
        picker.dialog.findViewById(R.id.color_chooser_radio_button).performClick();
        // 102 is exactly 40 %, so the fill value shows unchanged.
        assertEquals("102", field(R.id.color_chooser_edit_g).getText().toString());
        // Only the display was rounded; the stored colours are unchanged.
        assertEquals(0xFF336699, picker.fillColor);
        assertEquals(0xFFC8C8C8, picker.textColor);
    }

    @Test
    public void aSliderValueReloadedByTheSwitchOrAnotherFieldKeepsItsStep() {
        EditText red = field(R.id.color_chooser_edit_r);
        // Typed 128 is slider step 50, which the dialog shows as 127 once reloaded.
        type(red, 0, red.length(), "128");
        picker.dialog.findViewById(R.id.color_chooser_radio_text).performClick();
        picker.dialog.findViewById(R.id.color_chooser_radio_button).performClick();
        assertEquals("127", red.getText().toString());
        // The green field holds the three characters "102".
        type(field(R.id.color_chooser_edit_g), 0, 3, "102");
        // The colour is rebuilt from all three fields, so red is the reloaded 127 = 0x7F, not the
        // typed 128.
        assertEquals(0xFF7F6699, picker.fillColor);
    }
}
