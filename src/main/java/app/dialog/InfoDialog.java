/*
 * Shows a message in a non-cancelable dialog whose only button closes it and, when finishOnDismiss
 * is true, also finishes the activity.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.theme.ThemeManager;

import net.lorronix.android.irplus.R;

public class InfoDialog {
	public InfoDialog(Activity activity, String messageText, final boolean finishOnDismiss) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeManager.getInstance().getTheme().
				dialogStyle);
		builder.setTitle(activity.getResources().getString(R.string.infotext_header)).
				setMessage(messageText).
				setCancelable(false).
				setNegativeButton(activity.getResources().getString(R.string.button_label_ok), (dialog, which) ->
						onDismissInfo(finishOnDismiss, activity, dialog, which));

		builder.create().show();
	}

	/**
	 * The activity is finished before the dialog is cancelled; with finishOnDismiss false, only
	 * the dialog closes.
	 */
	private static void onDismissInfo(boolean finishOnDismiss, Activity activity, DialogInterface dialog, int which) {
		if (finishOnDismiss) {
			activity.finish();
		}
		dialog.cancel();
	}
}
