/*
 * Prompts for text in a field preset with optional text and a hint, and returns it to the
 * activity, which must implement DialogResultCallback. The keyboard is forced open when the dialog
 * appears and is hidden again on either button. OK calls the callback with the text, the caller's
 * tag and the dialog, and the AlertDialog button closes the dialog afterwards.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.theme.ThemeManager;

import net.lorronix.android.irplus.R;

public class TextInputDialog {

    public TextInputDialog(Activity activity, Object tag, String title, String hint) {
        // Starts with an empty field.
        this(activity, tag, title, hint, "");
    }

    public TextInputDialog(Activity activity, Object tag, String title, String hint, String text) {
        // the input text field
        final EditText editText;

        // Throws ClassCastException if the activity does not implement the interface.
        final DialogResultCallback callback = (DialogResultCallback) activity;

        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.textinput_dialog, null);

        // assign gotten textview here and show caret and focus so that user can type immediately
        editText = (EditText) dialogView.findViewById(R.id.textinput_dialog_edittext);
        editText.setText(text);
        editText.setHint(hint);

        // create alert dialog builder

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeManager.getInstance().getTheme().dialogTheme);
        builder.setView(dialogView);

        // add a cancel button
        // also add a confirm button
        builder.setTitle(title)
                .setPositiveButton(activity.getResources().getString(R.string.button_label_ok),
                        (dialog, which) -> onConfirmText(callback, editText, tag, activity, dialog, which))
                .setNegativeButton(activity.getResources().getString(R.string.button_label_cancel),
                        (dialog, which) -> onCancelText(activity, editText, dialog, which));

        // create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        dialog.show();

        // Focus and the keyboard request come after show(), once the field is on screen.
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A forced show stays up until hidden explicitly, which both button handlers do.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        }

    }

    private static void onConfirmText(DialogResultCallback callback, EditText editText,
                                      Object tag, Activity activity, DialogInterface dialog, int which) {
        // The text is passed as typed, even when empty; the keyboard is hidden only after the
        // callback returns.
        callback.onResult(editText.getText().toString(), tag, dialog);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private static void onCancelText(Activity activity, EditText editText, DialogInterface dialog, int id) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        dialog.dismiss();
    }
}
