/*
 * An input connection that turns a single-character backspace into explicit key events.
 */
package net.lorronix.android.irplus;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class CustomInputConnection extends BaseInputConnection {

    public CustomInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        // Deleting exactly one character before the cursor and none after is sent as a DEL down/up
        // pair. The up event goes out only if the down returned true, and other lengths keep the
        // default handling.
        if (leftLength == 1 && rightLength == 0) {
            return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                    super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        return super.deleteSurroundingText(leftLength, rightLength);
    }
}
