/*
 * Asks for a licence key and checks it with AdFreeKeyStore.verifyHash. When the key is valid, it
 * is saved together with the device's ANDROID_ID, the fullscreen setting is turned on and the
 * dialog closes with a confirmation. The OK button is rebound after showing, so an invalid key
 * leaves the dialog open with an error snackbar. The "?" button opens the licence help page.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.common.ProtocolConstants;

import app.mivator.DeviceStore;

import app.remote.UiHelper;

import app.settings.SettingsManager;

import app.theme.ThemeManager;

import net.lorronix.android.irplus.AdFreeKeyStore;
import net.lorronix.android.irplus.R;

public class LicenceDialog {
	public LicenceDialog(Activity activity) {
		View dialogView = View.inflate(activity, R.layout.licence_dialog, null);

		DeviceStore store = new DeviceStore(dialogView.getContext());
		// One key store serves every OK attempt while the dialog is open.
		AdFreeKeyStore installDataIntegrityChecker = new AdFreeKeyStore(store);

		// The neutral button keeps the default AlertDialog behaviour, so opening help also closes
		// the dialog.
		AlertDialog dialog = new AlertDialog.Builder(activity, ThemeManager.getInstance().getTheme().
				dialogStyle).
				setView(dialogView).
				setTitle(dialogView.getResources().getString(R.string.about_entry_removeads)).
				setNeutralButton("?", (dialogInterface, i) ->
						showHelp(activity, dialogInterface, i)).
				setPositiveButton(dialogView.getResources().getString(R.string.button_label_ok), null).
				setNegativeButton(dialogView.getResources().getString(R.string.button_label_cancel), (dialogInterface, i) ->
						onCancel(dialogInterface, i)).
				create();
		dialog.setOnShowListener(dialogInterface -> bindActivateButton(dialog, dialogView, installDataIntegrityChecker, activity, dialogInterface));

		dialog.show();
	}

	private static void showHelp(Activity activity, DialogInterface dialogInterface, int i) {
		UiHelper.openUrl(activity, ProtocolConstants.LICENCE_HELP_URL);
	}

	private static void onCancel(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}

	/**
	 * Reads the key at click time. For example, after an invalid key the user can correct the
	 * field and press OK again, because the dialog stays open.
	 */
	private static void validateLicence(View dialogView, AdFreeKeyStore installDataIntegrityChecker, AlertDialog dialog, Activity activity, View view) {
		EditText input = (EditText) dialogView.findViewById(R.id.licence_input_key);
		// ANDROID_ID is read on every attempt but stored only when the key is valid.
		String ANDROID_ID = Settings.Secure.getString(dialogView.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		String key = input.getText().toString();

		boolean keyValid = installDataIntegrityChecker.verifyHash(key);

		if (keyValid) {
			installDataIntegrityChecker.saveEntry(key, ANDROID_ID);
			SettingsManager.getInstance(dialogView.getContext()).setFullscreen(true);
			dialog.dismiss();
			UiHelper.showSnackbar(activity, activity.getResources().getString(R.string.licence_key_valid));
		}
		else {
			UiHelper.showViewSnackbar(dialogView, activity.getResources().getString(R.string.licence_key_invalid));
		}
	}

	private static void bindActivateButton(AlertDialog dialog, View dialogView, AdFreeKeyStore installDataIntegrityChecker, Activity activity, DialogInterface dialogInterface) {
		// Replacing the listener keeps the dialog open when the key is invalid
		Button loadButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		loadButton.setOnClickListener(view -> validateLicence(dialogView, installDataIntegrityChecker, dialog, activity, view));
	}
}
