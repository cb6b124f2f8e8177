package dialogs;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.theme.ThemeManager;

import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.Device;

/**
 * Asks to remove the selected device; OK removes it, stores the list and rebuilds the tabs.
 */
public class ImportDialog {
    public ImportDialog(MainTabbedActivity activity) {
        Device device = activity.getSelectedDevice();
        new AlertDialog.Builder(activity, ThemeManager.getInstance().getTheme().dialogStyle)
                .setTitle(activity.getResources().getString(R.string.rem_device))
                .setMessage(device.deviceName)
                .setPositiveButton(activity.getResources().getString(R.string.button_label_ok),
                        (dialog, which) -> removeDevice(activity, device, dialog))
                .setNegativeButton(activity.getResources().getString(R.string.button_label_cancel),
                        (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    private static void removeDevice(MainTabbedActivity activity, Device device, DialogInterface dialog) {
        activity.deviceRepository.removeDevice(device);
        activity.storageManager.writeDevices(activity.deviceRepository.getDevices());
        activity.applyPreferences();
        dialog.dismiss();
    }
}
