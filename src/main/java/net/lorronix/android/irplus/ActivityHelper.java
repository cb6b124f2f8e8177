/*
 * Reads stored settings for a wrapped activity and applies them to it: the saved screen
 * orientation and the locale used for resource lookup, plus helpers for fonts and the app's
 * external files directory. Each method asks SettingsManager again on every call, so a changed
 * setting takes effect on the next call.
 */
package net.lorronix.android.irplus;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.res.ResourcesCompat;

import app.settings.SettingsManager;

import java.util.Locale;

public class ActivityHelper {

    private Activity activity;

    public Typeface getTypeface(int fontId) {
        return ResourcesCompat.getFont(activity, fontId);
    }

    public String getLanguageSetting() {
        String languageSetting = (String) SettingsManager.getInstance(activity).get("LANGUAGE_SETTING", null);
        // A null or empty stored value falls back to the default locale's language, so callers get
        // a code such as "en" rather than an empty string.
        return TextUtils.isEmpty(languageSetting) ? Locale.getDefault().getLanguage() : languageSetting;
    }

    public String getExternalStoragePath() {
        String externalStorageInfo;
        try {
            // getExternalFilesDir returns null when that storage is unavailable; the resulting
            // exception is caught and the localized not-available text is returned instead of a
            // path.
            externalStorageInfo = activity.getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception ex) {
            externalStorageInfo = activity.getApplicationContext().getString(R.string.generic_not_available);
        }
        return externalStorageInfo;
    }

    public void applyScreenOrientation() {

        // Only the five constants tested below are applied; any other stored value leaves the
        // activity's requested orientation as it was.
        Integer orientation = (Integer) SettingsManager.getInstance(activity).get("SCREEN_ORIENTATION_SETTING", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    public void applyLanguage() {
        String languageCode = (String) SettingsManager.getInstance(activity).get("LANGUAGE_SETTING", null);
        Resources resources = activity.getBaseContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // The stored code is lower-cased first, so "DE" becomes new Locale("de"); null or empty
        // uses the default locale.
        Locale loc = TextUtils.isEmpty(languageCode) ? Locale.getDefault() : new Locale(languageCode.toLowerCase());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(loc);
        } else {
            //noinspection deprecation
            config.locale = loc;
        }
        // Writes the changed configuration back into the base context's resources, so strings
        // loaded after this call resolve against the new locale.
        resources.updateConfiguration(config, metrics);
    }



    ActivityHelper(Activity activity) {
        this.activity = activity;
    }


}
