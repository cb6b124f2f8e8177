package app.dialog;

import android.content.DialogInterface;

/**
 * Activities and fragments implement this and are cast to it; the tag tells apart which dialog
 * finished.
 */
public interface DialogResultCallback {
    // signal dialog completion with a pass-back object and tag
    void onResult(Object data, Object tag, DialogInterface dialogInterface);
}
