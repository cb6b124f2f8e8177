/*
 * Shows a non-cancelable disclaimer dialog and records the user's choice through a DeviceStore
 * created for the activity. Agreeing stores true. Disagreeing is offered only when the dialog is
 * not mandatory; it stores false and finishes the activity, so a mandatory dialog can be closed
 * only by agreeing.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.mivator.DeviceStore;

import app.theme.ThemeManager;

import net.lorronix.android.irplus.R;

public class DisclaimerDialog {
	public DisclaimerDialog(final Activity activity, boolean mandatory) {
		// One store instance is shared by both button handlers.
		final DeviceStore store = new DeviceStore(activity);

		View dialogView = View.inflate(activity, R.layout.disclaimer_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeManager.getInstance().getTheme().
				dialogStyle);

		// Back presses and outside taps do not close the dialog, so one of the buttons must be
		// pressed.
		builder.setCancelable(false);
		builder.setView(dialogView).setTitle(dialogView.getResources().getString(R.string.about_entry_disclaimer));

		builder.setPositiveButton(dialogView.getResources().getString(R.string.button_agree), (dialog, which) -> acceptDisclaimer(store, dialog, which));
		if (!mandatory) {
			builder.setNegativeButton(dialogView.getResources().getString(R.string.button_disagree), (dialog, which) ->
					rejectDisclaimer(store, activity, dialog, which));
		}

		builder.create().show();
	}

	private static void rejectDisclaimer(DeviceStore store, Activity activity, DialogInterface dialog, int which) {
		store.writeDisclaimer(false);
		// The refusal is written before the activity finishes.
		activity.finish();
	}

	private static void acceptDisclaimer(DeviceStore store, DialogInterface dialog, int which) {
		store.writeDisclaimer(true);
	}
}
