/*
 * Reads the device's ANDROID_ID setting; from API 26 that value differs per app signing key and
 * per user.
 */
package app.util;

import android.content.Context;
import android.provider.Settings;

public abstract class AccountPrefix {
    /**
     * Stored devices of this installation sit under its ANDROID_ID.
     */
    public static String get(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
