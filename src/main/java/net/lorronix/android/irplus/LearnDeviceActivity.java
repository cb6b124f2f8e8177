/*
 * Lets the user build a new device by adding named buttons and recording an infrared code for each
 * through the phone's own infrared service. Tapping a button toggles learning: startLearning makes
 * it blink and asks infraredService to listen, and a later onLearnedCode or onLearnedRawCode
 * callback writes the code into learningButton, vibrates and redraws the grid on the UI thread.
 * The learning flag and learningButton are shared between the tap handler and those callbacks, so
 * a callback relies on startLearning having run first. The OK menu item stops learning, stores the
 * device with a format chosen from the service type and flags a reload.
 */
package net.lorronix.android.irplus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.codec.IrCodeConverter;
import app.dialog.DialogResultCallback;
import app.dialog.TextInputDialog;
import app.common.ProtocolConstants;
import app.remote.ResourceIds;
import app.remote.UiHelper;
import app.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.LearnIRService;
import net.lorronix.android.irplus.infrared.LgIrService;

public class LearnDeviceActivity extends BaseActivity implements DialogResultCallback {
    private DButton learningButton;
    /**
     * Holds DButton objects. It is created in onCreate, grows in onResult and is handed to the
     * saved device as the same list object.
     */
    private List buttons;
    /**
     * True from startLearning until a stop. It decides whether the next tap starts learning or
     * cancels it.
     */
    private boolean learning = false;
    private Vibrator vibrator;

    /**
     * Called from the OK path too, so the service is told to stop even when nothing is being
     * learned.
     */
    private void stopLearning() {
        infraredService.onStopLearning(this);
        learning = false;
    }

    /**
     * Stops learning and redraws every button from its code, which also ends the blinking of the
     * button being learned, whichever button was tapped. The button's infraredCode is left as it is.
     */
    private void resetButtonView(DButton button, View view) {
        view.clearAnimation();
        ((AppCompatButton )view).setText(button.buttonLabel + " \uf0a6");
        stopLearning();
        rebuildButtonLayout();
    }

    private void saveDevice() {
        String inputName = ((EditText) findViewById(R.id.learn_dev_dev_name)).getText().toString();
        String deviceName = inputName.isEmpty() ? "LEARNED" : inputName;

        Device dev = new Device();
        dev.deviceName = deviceName;
        // Four columns matches the four-per-row grid that rebuildButtonLayout draws.
        dev.columns = 4;
        dev.buttons = buttons;
        dev.format = getIrCodeFormat();

        deviceRepository.addDevice(dev);
        // The whole repository list is written, not only the new device. The reload flag lets
        // other screens pick up the change.
        storageManager.writeDevices(deviceRepository.getDevices());
        SettingsManager.getInstance(this).setReloadPending(true);
    }

    /**
     * Maps the service class to the format the stored codes are in. Any other service type gives
     * null, and that null is stored on the device.
     */
    private IRCodeFormat getIrCodeFormat() {
        if (super.infraredService instanceof LearnIRService) {
            return IRCodeFormat.WINLIRC_RAW;
        } else if (super.infraredService instanceof LgIrService) {
            return IRCodeFormat.UEI_LG_LEARNED;
        }
        return null;
    }

    /**
     * Fetched once and cached, so the two calls in notifyCodeLearned share one instance.
     */
    private Vibrator getVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    /**
     * The dialog's answer comes back through onResult, which adds the button.
     */
    private void showAddButtonDialog(View view) {
        new TextInputDialog(this, LearnDeviceActivity.class.getName(),
                getResources().getString(R.string.add_device_learn),
                getResources().getString(R.string.edit_label_hint));
    }

    /**
     * While learning is true, any tap cancels, even a tap on a different button. learningButton
     * still points at the first button, so a new button needs a second tap.
     */
    private void onButtonClicked(DButton button, View view) {
        if (!learning) {
            startLearning(button, view);
        } else {
            resetButtonView(button, view);
        }
    }

    private void startLearning(DButton button, View view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_alpha);

        ((AppCompatButton )view).setText(button.buttonLabel + " \uf1eb");
        view.startAnimation(animation);

        // Set before the service is told to listen, so a callback always has a target button.
        learningButton = button;

        // tell the service we're listening
        infraredService.onStartLearning(this);
        learning = true;
    }

    private void notifyCodeLearned() {
        if (getVibrator().hasVibrator()) {
            getVibrator().vibrate(200);
        }
        // Posted with runOnUiThread so the redraw runs on the UI thread, whichever thread
        // delivered the code.
        runOnUiThread(() -> LearnDeviceActivity.this.rebuildButtonLayout());
    }

    /**
     * Clears the container and recreates every button. An empty code gives a red button with one
     * icon, and a learned code gives a green button with a check. Each row holds up to four
     * buttons, each with weight .25 of a weight sum of 1. For 9 buttons the counter climbs to 4 in
     * row one, the fifth button attaches that row and starts a new one at 1, and so on, giving
     * rows of 4, 4 and 1.
     */
    private void rebuildButtonLayout() {
        LinearLayout parentView = findViewById(R.id.learn_dev_scroll_layout);
        parentView.removeAllViews();

        int buttonsInRow = 0;

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setWeightSum(1f);

        // With no buttons nothing is added, not even an empty row.
        if (!buttons.isEmpty()) {
            for (final Object buttonObject : buttons) {
                final DButton button = (DButton) buttonObject;

                AppCompatButton deviceButton = new AppCompatButton(this);
                deviceButton.setTypeface(activityHelper.getTypeface(R.font.fontawesome));
                LinearLayout.LayoutParams buttonParams =
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, .25f);
                deviceButton.setLayoutParams(buttonParams);
                // infraredCode must not be null here; buttons added in onResult start with "".
                if (button.infraredCode.isEmpty()) {
                    UiHelper.setButtonTint(deviceButton, 0xFFC84334);
                    deviceButton.setTextColor(Color.WHITE);
                    deviceButton.setText(button.buttonLabel + " \uf0a6");
                } else {
                    UiHelper.setButtonTint(deviceButton, 0xFF1E7854);
                    deviceButton.setTextColor(Color.WHITE);
                    deviceButton.setText(button.buttonLabel + " \uf00c");
                }

                deviceButton.setOnClickListener((View view) ->
                        LearnDeviceActivity.this.onButtonClicked(button, view));

                if (buttonsInRow < 4) {
                    linearLayout.addView(deviceButton);
                    buttonsInRow++;
                } else {
                    parentView.addView(linearLayout);
                    // The tag marks a row as already attached. A fresh row has no tag, which is
                    // how the check after the loop finds the last, still-detached row.
                    linearLayout.setTag(parentView);
                    buttonsInRow = 1;
                    linearLayout = new LinearLayout(this);
                    linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    linearLayout.setWeightSum(1f);
                    linearLayout.addView(deviceButton);
                }
            }

            // if there's a linear layout not yet attached to the parent, attach it to the parent
            if (linearLayout.getTag() == null) {
                parentView.addView(linearLayout);
            }
        }
    }

    public void onLearnedCode(int frequency, byte[] code) {
        // Frequency 38000 with bytes {1, 2} gives "38000:[1, 2]".
        learningButton.infraredCode = frequency + ":" + Arrays.toString(code);
        // One code per tap: the blaster stops listening, so the next tap starts learning again.
        stopLearning();

        notifyCodeLearned();
    }

    public void onLearnedRawCode(int frequency, int[] code) {
        // The scaled timings are flattened to a space-separated string: [10, 20, 30] prints as
        // "[10, 20, 30]", and removing the brackets and commas leaves "10 20 30".
        int[] converted = IrCodeConverter.scaleTimings(frequency, code);
        learningButton.infraredCode =
                Arrays.toString(converted).replace("[", "").
                replace("]","").replace(",","").trim();
        // The service has stopped listening itself before it hands the frame over.
        learning = false;

        notifyCodeLearned();
    }

    @Override
    public void onResult(Object result, Object callbackTag, DialogInterface dialog) {
        // The dialog result is assumed to be a String. An empty label adds nothing.
        String buttonLabel = (String) result;
        if (!buttonLabel.isEmpty()) {
            DButton newDeviceButton = new DButton();
            newDeviceButton.buttonLabel = buttonLabel;
            newDeviceButton.infraredCode = "";
            // Decoded as a long because 0xFF444444 is above Integer.MAX_VALUE. intValue keeps the
            // low 32 bits, which form the ARGB color.
            newDeviceButton.backgroundColor = Long.decode("0xFF444444").intValue();
            newDeviceButton.labelColor = Long.decode("0xFFffffff").intValue();
            newDeviceButton.labelSize = 12f;
            buttons.add(newDeviceButton);
            rebuildButtonLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_device_activity);

        // Must exist before any dialog result or redraw touches it.
        buttons = new ArrayList();

        // AFTER CALLING SETCONTENTVIEW()
        TextView phoneImage = findViewById(R.id.learn_img_phone);
        TextView irImage = findViewById(R.id.learn_img_remote);
        ImageButton addButtonImage = findViewById(R.id.learn_dev_new_button);
        TextView timeImage = findViewById(R.id.learn_img_time);

        UiHelper.setIconByCodePoint(phoneImage, ResourceIds.iconPhone);
        UiHelper.setIconByCodePoint(irImage, ResourceIds.iconRemote);
        UiHelper.setIconByCodePoint(addButtonImage, ResourceIds.iconAdd);
        UiHelper.setIconByCodePoint(timeImage, ResourceIds.iconTime);

        addButtonImage.setOnClickListener((View v) -> {
            LearnDeviceActivity.this.showAddButtonDialog(v);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_ok_help, menu);
        UiHelper.applyMenuIcons(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The OK result is set for every item, help included.
        super.setResult(Activity.RESULT_OK, super.getIntent());

        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_bar_help:
                UiHelper.openUrl(this, ProtocolConstants.HELP_URL);
                result = true;
                break;

            case R.id.action_bar_ok:
                // Stopping first means the service is not left listening once the screen closes.
                stopLearning();
                saveDevice();

                super.finish();
                result = true;
                break;

            // Any other item, such as home, finishes without saving.
            default:
                super.finish();
                result = true;
                break;
        }
        return result;
    }
}
