/*
 * Checks and requests runtime permissions for an activity, routing the asynchronous answer back
 * through a callback stored on BaseActivity.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.lorronix.android.irplus.BaseActivity;

public abstract class PermissionUtils {
    public static final String STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer arrives in BaseActivity.onRequestPermissionsResult, which hands it to the callback.
     */
    public static void requestPermission(BaseActivity activity, PermissionCallback callback, String permission) {
        // Only one callback is held per activity, so a second request made before the first answer
        // arrives replaces the first callback.
        activity.permissionCallback = callback;
        // The request code is always 0, so the answer carries no code telling which request it
        // belongs to.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
    }
}
