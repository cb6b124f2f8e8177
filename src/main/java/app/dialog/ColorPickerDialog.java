/*
 * Lets the user set a button's fill and text colors with three RGB seek bars and three number
 * fields, showing the result on a sample button. The two radios choose which color is being
 * edited, and switching loads that color into the bars and fields. Bars and fields keep each other
 * in step: moving a bar rewrites its field through updateEditTexts, typing in a field sets all
 * bars through setSeekBars, and both paths then recolor the preview and store the color in
 * fillColor or textColor. Progress is treated as a percent while fields and colors use 0 to 255.
 * The constructor shows the dialog itself.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.remote.RangeInputFilter;
import app.remote.UiHelper;
import app.theme.ThemeManager;

import net.lorronix.android.irplus.R;

public class ColorPickerDialog {

    private SeekBar redSeekBar;
    private SeekBar greenSeekBar;
    private SeekBar blueSeekBar;
    private AppCompatButton preview;
    private RadioButton fillRadio;
    private RadioButton textRadio;
    private EditText redEdit;
    private EditText greenEdit;
    private EditText blueEdit;

    // Set while the dialog writes the texts itself, so the text watcher leaves the seek bars alone.
    private boolean settingTexts;

    public AlertDialog dialog;
    /**
     * Updated live by updatePreviewColor whenever the user edits the active color, so they hold
     * the current choice while the dialog is open; the OK and Cancel handlers pass nothing back.
     */
    public int fillColor;
    public int textColor;

    /**
     * The two radios are kept exclusive by hand: checking one unchecks the other, which fires that
     * radio's listener with false, a case both handlers ignore. The bars and all three fields then
     * load the stored color of the newly chosen target.
     */
    private void onFillChecked(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            textRadio.setChecked(false);
            setSeekBars(fillColor);
            updateEditTexts(ColorChannel.ALL);
        }
    }

    private void onTextChecked(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            fillRadio.setChecked(false);
            setSeekBars(textColor);
            updateEditTexts(ColorChannel.ALL);
        }
    }

    /**
     * Only dismisses; the chosen colors stay in fillColor and textColor.
     */
    private static void onOkClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * cancel() rather than dismiss(), so a cancel listener set on the dialog runs as well.
     */
    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public ColorPickerDialog(Context context, int fillColor, int textColor) {
        this.fillColor = fillColor;
        this.textColor = textColor;
        View dialogView = View.inflate(context, R.layout.colorchooser_dialog, null);

        // get parent layout
        LinearLayout root = (LinearLayout)dialogView.findViewById(R.id.color_chooser_llayout);
        // create properly configured example button and attach to layout
        AppCompatButton button = new AppCompatButton(context);
        // The sample starts with both current colors, fill as tint and text as text color.
        UiHelper.setButtonTint(button, fillColor);
        button.setText(context.getResources().getString(R.string.generic_example));
        button.setTextColor(textColor);

        // fine tune positioning
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);
        params.gravity = Gravity.CENTER;
        button.setLayoutParams(params);

        preview = button;

        // insert preview button to view
        root.addView(preview, 0);

        redSeekBar = dialogView.findViewById(R.id.color_chooser_red);
        greenSeekBar = dialogView.findViewById(R.id.color_chooser_green);
        blueSeekBar = dialogView.findViewById(R.id.color_chooser_blue);

        fillRadio = dialogView.findViewById(R.id.color_chooser_radio_button);
        textRadio = dialogView.findViewById(R.id.color_chooser_radio_text);

        // Fill is edited first, so the bars and fields below are loaded from fillColor. Checking
        // it before the listeners are attached keeps onFillChecked from running here.
        fillRadio.setChecked(true);

        fillRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onFillChecked(buttonView, isChecked));
        textRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onTextChecked(buttonView, isChecked));

        redEdit = dialogView.findViewById(R.id.color_chooser_edit_r);
        greenEdit = dialogView.findViewById(R.id.color_chooser_edit_g);
        blueEdit = dialogView.findViewById(R.id.color_chooser_edit_b);

        setSeekBars(fillColor);

        // Runs before the text watcher is attached, so filling the fields here does not feed back
        // into the seek bars.
        setEditTexts(fillColor);

        TextWatcher editTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only 0 to 255 typed by the user takes effect; empty text leaves the seek bars as
                // they are.
                if(settingTexts || s.toString().isEmpty()) {
                    return;
                } else if ((Integer.parseInt(s.toString()) < 0) || (Integer.parseInt(s.toString()) > 255)) {
                    return;
                }

                String r = redEdit.getText().toString();
                String g = greenEdit.getText().toString();
                String b = blueEdit.getText().toString();

                // A cleared field counts as 0 for the color, e.g. red "200", green "", blue "10"
                // gives rgb(200, 0, 10).
                if(r.isEmpty())
                    r = "0";

                if(g.isEmpty())
                    g = "0";

                if(b.isEmpty())
                    b = "0";

                int color = Color.argb(255, Integer.parseInt(r),
                        Integer.parseInt(g), Integer.parseInt(b));

                // The typed color reaches the preview through the bars, so it is rounded to a
                // whole percent: a typed 200 sets progress round(78.4) = 78, and
                // updatePreviewColor then uses 255 / (100 / 78) = 198.
                setSeekBars(color);

                updatePreviewColor();
            }
        };

        redEdit.addTextChangedListener(editTextWatcher);
        greenEdit.addTextChangedListener(editTextWatcher);
        blueEdit.addTextChangedListener(editTextWatcher);

        // The filter is given the bounds "0" and "255" as text; one instance is shared by all
        // three fields.
        RangeInputFilter filter = new RangeInputFilter("0", "255") {
        };

        redEdit.setFilters(new InputFilter[] {filter});
        greenEdit.setFilters(new InputFilter[] {filter});
        blueEdit.setFilters(new InputFilter[] {filter});

        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // if value has been changed by the user update preview and text boxes
                if(fromUser) {
                    updatePreviewColor();
                    if(seekBar == redSeekBar) {
                        updateEditTexts(ColorChannel.RED);
                    }
                    if(seekBar == greenSeekBar) {
                        updateEditTexts(ColorChannel.GREEN);
                    }
                    if(seekBar == blueSeekBar) {
                        updateEditTexts(ColorChannel.BLUE);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // nothing
            }
        };

        redSeekBar.setOnSeekBarChangeListener(seekBarListener);
        greenSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blueSeekBar.setOnSeekBarChangeListener(seekBarListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeManager.getInstance().getTheme().dialogTheme);
        // Not cancelable, so the back key and outside taps do not close it; only OK or Cancel do.
        builder.setMessage(context.getResources().getString(R.string.edit_colorchooser_choose_colors))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.button_label_ok),
                        (dialog, which) -> onOkClicked(dialog, which))
                .setNegativeButton(context.getResources().getString(R.string.button_label_cancel),
                        (dialog, which) -> onCancelClicked(dialog, which));

        AlertDialog dialog = builder.create();
        this.dialog = dialog;
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Turns each bar from percent back to 0..255 as 255 divided by (100 / progress), truncated:
     * 100 gives 255, 50 gives 127, and 0 gives 255 / Infinity, which is 0. The opaque result goes
     * to whichever color the checked radio selects.
     */
    private void updatePreviewColor() {
        // get values of the individual colour components
        int r = (int)(255 / (100 / (double)redSeekBar.getProgress()));
        int g = (int)(255 / (100 / (double)greenSeekBar.getProgress()));
        int b = (int)(255 / (100 / (double)blueSeekBar.getProgress()));

        int color = Color.argb(255, r, g, b);
        if(fillRadio.isChecked()) {
            fillColor = color;
            UiHelper.setButtonTint(preview, color);
        } else {
            textColor = color;
            preview.setTextColor(color);
        }
    }

    /**
     * Uses the same percent-to-0..255 conversion as updatePreviewColor, so a field shows exactly
     * the value the preview uses.
     */
    private void updateEditTexts(ColorChannel channel) {
        // precompute
        int r = (int)(255 / (100 / (double)redSeekBar.getProgress()));
        int g = (int)(255 / (100 / (double)greenSeekBar.getProgress()));
        int b = (int)(255 / (100 / (double)blueSeekBar.getProgress()));

        // set text for the edittexts accordingly
        settingTexts = true;
        if(channel == ColorChannel.RED || channel == ColorChannel.ALL)
            redEdit.setText(Integer.toString(r));

        if(channel == ColorChannel.GREEN || channel == ColorChannel.ALL)
            greenEdit.setText(Integer.toString(g));

        if(channel == ColorChannel.BLUE || channel == ColorChannel.ALL)
            blueEdit.setText(Integer.toString(b));
        settingTexts = false;
    }

    /**
     * Reads the exact color rather than the bars and does not raise settingTexts; its only call is
     * in the constructor, before the watcher exists.
     */
    private void setEditTexts(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        redEdit.setText(Integer.toString(r));
        greenEdit.setText(Integer.toString(g));
        blueEdit.setText(Integer.toString(b));
    }

    /**
     * 0-255 to percent, rounded, e.g. 128 gives 50 and 255 gives 100. A value the seek bars gave
     * (127 for 50) gives the same percent back, so reloading it does not drift darker.
     */
    private void setSeekBars(int color) {
        double r = Color.red(color);
        double g = Color.green(color);
        double b = Color.blue(color);

        redSeekBar.setProgress((int)Math.round(r / 255 * 100));
        greenSeekBar.setProgress((int)Math.round(g / 255 * 100));
        blueSeekBar.setProgress((int)Math.round(b / 255 * 100));
    }
}
