/*
 * Builds a dialog for picking one button of one device: a device spinner, filled with names from
 * the activity's device repository, drives a second spinner listing that device's button labels.
 * On OK, submitSelection looks both names up again and hands the callback an Object array of the
 * device and the matching button, tagged "buttonChooseDialogResult". The constructor only creates
 * the dialog, so the caller shows the public dialog field itself and must call setCallback before
 * OK is pressed.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.remote.UiHelper;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.BaseActivity;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

public class ButtonChooseDialog  {
    private BaseActivity activity;
    public AlertDialog dialog;
    /**
     * Called without a null check in submitSelection, so it must be set through setCallback before
     * the user confirms.
     */
    public DialogResultCallback callback;

    public ButtonChooseDialog(BaseActivity activity) {
        this.activity = activity;

        View view = LayoutInflater.from(activity).inflate(R.layout.button_choose_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeManager.getInstance().getTheme().dialogTheme);

        Spinner spinnerDevices = (Spinner) view.findViewById(R.id.button_choose_device_spinner);
        UiHelper.fillIconSpinnerFromCollection(activity, spinnerDevices, activity.deviceRepository.getDeviceNames());

        // Each device selection rebuilds the button spinner from that device's buttons, so the
        // second list matches the device chosen now.
        spinnerDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                populateButtonSpinner(activity, view, (String)item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.setCancelable(false);
        builder.setTitle("Choose Button");
        builder.setPositiveButton(view.getResources().getString(R.string.button_label_ok),
                (dialog1, which) -> onConfirmClicked(view, dialog1, which));
        builder.setNegativeButton(view.getResources().getString(R.string.button_label_cancel),
                ((dialog1, which) -> onCancelClicked(dialog1, which)));

        dialog = builder.create();
        dialog.setView(view);
    }

    private void onConfirmClicked(View view, DialogInterface dialog, int which) {
        // submitSelection already runs the callback and dismisses, so this dismiss comes after the
        // result has been delivered.
        submitSelection(view);
        dialog.dismiss();
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public void submitSelection(View view) {
        Spinner spinnerDevices = (Spinner) view.findViewById(R.id.button_choose_device_spinner);
        Spinner spinnerButtons = (Spinner) view.findViewById(R.id.button_choose_btn_spinner);
        // returns array of the selected device and an in-button object
        Device device = activity.deviceRepository.findDeviceByName((String) spinnerDevices.getSelectedItem());
        Object[] result = new Object[] {device, device.getButtonByLabel((String) spinnerButtons.getSelectedItem())};
        // The dialog itself is passed as the third argument so the receiver can tell which dialog
        // answered.
        callback.onResult(result, "buttonChooseDialogResult", dialog);
        dialog.dismiss();
    }

    public void populateButtonSpinner(BaseActivity activity, View view, String deviceName) {
        Spinner spinnerButtons = (Spinner) view.findViewById(R.id.button_choose_btn_spinner);

        // Buttons with an empty label are left out and can't be picked, e.g. labels "Power", "",
        // "Mute" give a two-entry list.
        List<DButton> buttonList = activity.deviceRepository.findDeviceByName(deviceName).buttons;
        List<String> buttonStrList = new ArrayList<>();
        for(DButton button : buttonList) {
            if(!button.buttonLabel.isEmpty()) {
                buttonStrList.add(button.buttonLabel);
            }
        }
        UiHelper.fillIconSpinnerFromCollection(activity, spinnerButtons, buttonStrList);
    }

    public void setCallback(DialogResultCallback callback) {
        this.callback = callback;
    }
}
