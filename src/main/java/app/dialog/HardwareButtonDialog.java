/*
 * Assigns one remote button to a device's volume-up or volume-down hardware key. The dialog shows
 * the button itself and, for each key, a button drawn like whatever is assigned now; tapping
 * either the key icon or that current-assignment button stores the button's label in the device's
 * matching field and closes the dialog. Assignment is by label, and setupButtonView finds the
 * current assignment again with getButtonByLabel. Opening the dialog also switches the
 * hardware-button setting on if it was off.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import app.remote.ResourceIds;
import app.remote.UiHelper;
import app.settings.SettingsManager;
import app.theme.ThemeManager;

import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

public class HardwareButtonDialog {

    private Activity activity;
    /**
     * Read by setupButtonView to look up each key's current assignment.
     */
    private Device device;

    public HardwareButtonDialog(Activity activity, Device device, DButton button) {
        this.activity = activity;
        this.device = device;

        final View view = LayoutInflater.from(activity).inflate(R.layout.hardwarebutton_dialog, null);

        final AlertDialog dialog = new AlertDialog.Builder(activity, ThemeManager.getInstance().getTheme().dialogTheme)
                .setView(view)
                .setTitle(activity.getResources().getString(R.string.hw_buttons_label))
                .setNegativeButton(activity.getResources().getString(R.string.button_label_cancel),
                        (dialog1, which) -> cancelDialog(dialog1, which)).create();

        ImageButton btnVolUp = (ImageButton) view.findViewById(R.id.hardwarebutton_volup);
        UiHelper.setIconByCodePoint(btnVolUp, ResourceIds.VOLUME_UP_ICON);

        ImageButton btnVolDn = (ImageButton) view.findViewById(R.id.hardwarebutton_voldn);
        UiHelper.setIconByCodePoint(btnVolDn, ResourceIds.VOLUME_DOWN_ICON);

        // Each listener is shared by a key's icon and its current-assignment button, so either tap
        // assigns the same key.
        View.OnClickListener volButtonClickVolUp = (v) -> assignVolumeUp(device, button, dialog, v);

        View.OnClickListener volButtonClickVolDown = (v) -> assignVolumeDown(device, button, dialog, v);

        AppCompatButton buttonPreview = (AppCompatButton) view.findViewById(R.id.hardwarebutton_btn_label);
        // set properties of fascade button
        UiHelper.setTextWithIconFont(activity, button.buttonLabel, buttonPreview);
        buttonPreview.setTextColor(button.labelColor);
        UiHelper.setButtonTint(buttonPreview, button.backgroundColor);
        // The sample only shows the button being assigned and takes no taps.
        buttonPreview.setClickable(false);

        setupButtonView((AppCompatButton) view.findViewById(R.id.hardwarebutton_volup_curr),
                device.hw_button_volup_label, volButtonClickVolUp);

        setupButtonView((AppCompatButton) view.findViewById(R.id.hardwarebutton_voldn_curr),
                device.hw_button_voldown_label, volButtonClickVolDown);

        btnVolUp.setOnClickListener(volButtonClickVolUp);
        btnVolDn.setOnClickListener(volButtonClickVolDown);

        dialog.show();
    }

    private void setupButtonView(AppCompatButton selectButtonView, String buttonLabel,
                                 View.OnClickListener onClick) {

        selectButtonView.setTypeface(ResourcesCompat.getFont(activity, R.font.fontawesome));
        selectButtonView.setOnClickListener(onClick);
        DButton dbutton = device.getButtonByLabel(buttonLabel);
        // When the lookup yields null, e.g. nothing assigned yet, the view shows "?" with its
        // default colors.
        if (dbutton != null) {
            selectButtonView.setText(dbutton.buttonLabel);
            selectButtonView.setTextColor(dbutton.labelColor);
            UiHelper.setButtonTint(selectButtonView, dbutton.backgroundColor);
        } else {
            selectButtonView.setText("?");
        }

        // make sure the hardware buttons are enabled
        if(!((boolean)SettingsManager.getInstance(activity).get("USE_HARDWARE_BUTTONS", false))) {
            UiHelper.showSnackbarWithDuration(activity, "Hardware buttons have been enabled automatically!", Snackbar.LENGTH_LONG);
            SettingsManager.getInstance(activity).put("USE_HARDWARE_BUTTONS", true);
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Replaces any earlier volume-up label on this Device object and closes the dialog; nothing
     * else is written here.
     */
    private static void assignVolumeUp(Device device, DButton button, AlertDialog dialog, View v) {
        device.hw_button_volup_label = button.buttonLabel;
        dialog.dismiss();
    }

    private static void assignVolumeDown(Device device, DButton button, AlertDialog dialog, View v) {
        device.hw_button_voldown_label = button.buttonLabel;
        dialog.dismiss();
    }
}
