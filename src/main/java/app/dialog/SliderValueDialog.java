/*
 * Asks for a number with a seek bar and shows it with a unit in a text field. The bar is treated
 * as a percent of max: setProgressFromValue places the starting value, showValueText rewrites the
 * text as the user drags, and OK sends progressToValue of the final position to the callback. The
 * callback object also serves as the Context, so it must be one, such as an Activity. The
 * constructor shows the dialog itself.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.remote.UiHelper;
import app.theme.ThemeManager;

import net.lorronix.android.irplus.R;

public class SliderValueDialog {

    private EditText editText;
    private SeekBar seekBar;
    public AlertDialog dialog;
    private View dialogView;

    private int min;
    private int max;
    private int value;
    private String unit;

    public SliderValueDialog(DialogResultCallback callback, int min, int max, int value, String unit, String title) {
        Context context = (Context) callback;
        this.min = min;
        this.max = max;
        this.value = value;
        this.unit = unit;

        dialogView = LayoutInflater.from(context).inflate(R.layout.slidervalue_dialog, null);

        this.seekBar = (SeekBar) UiHelper.findChildView(dialogView, R.id.slidervalue_seekbar);
        this.editText = (EditText) UiHelper.findChildView(dialogView, R.id.slidervalue_edittext);

        // The text is display only; nothing reads it back, and OK takes the value from the bar.
        editText.setText(Integer.toString(value) + " " + unit);
        setProgressFromValue(value);

        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the text; the initial setProgress isn't echoed, so the text
                // keeps the exact starting value until the user moves the bar.
                if(fromUser) {
                    showValueText(progress);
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
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeManager.getInstance().getTheme().dialogTheme);
        builder.setMessage(title)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.button_label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here this is the anonymous click listener, so that object is the tag the
                        // callback receives; the value arrives boxed as an Integer.
                        callback.onResult(progressToValue(SliderValueDialog.this.seekBar.getProgress()), this, dialog);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.button_label_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog dialog = builder.create();
        this.dialog = dialog;
        dialog.setView(dialogView);
        dialog.show();
    }

    private int progressToValue(int progress) {
        // calculate slider value based on slider progress and max value.

        // seekbar is always in percent, and max is our max value
        return (int)(max * ((double)progress / 100));
    }

    private void showValueText(int progress) {
        int val = progressToValue(progress);
        editText.setText(Integer.toString(val) + " " + unit);
    }

    private void setProgressFromValue(int value) {
        // calculate slider progress based on max value and target value
        int progress = (int)(((double)value / max) * 100);
        seekBar.setProgress(progress);
    }
}
