/*
 * Downloads the text of the URL string in params[0] and returns it with every line ended by "\n".
 * On any failure it shows a snackbar on the Activity in params[1] and returns null.
 */
package app.mivator;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import net.lorronix.android.irplus.R;
import app.remote.UiHelper;

/**
 * The Class UrlDownloadTask. Used to download the text content of a URL.
 */
public class UrlDownloadTask extends AsyncTask {
    
    /**
     * Shows network error.
     *
     * @param activity the activity
     */
    private static void showNetworkError(Activity activity) {
        UiHelper.showSnackbar(activity, activity.getResources().getString(R.string.error_network_operation));
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected String doInBackground(Object... params) {
        String u = (String) params[0];
        Activity a = (Activity) params[1];
        try {
            // A malformed address throws here and is handled like a network failure.
            URL url = new URL(u);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);
            try (BufferedReader buffer = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                StringBuilder data = new StringBuilder();
                String line;
                // readLine drops line terminators, so "a\r\nb" comes back as "a\nb\n".
                while ((line = buffer.readLine()) != null) {
                    data.append(line);
                    data.append("\n");
                }
                return data.toString();
            }
        } catch (Exception e) {
            // doInBackground runs off the UI thread, so the snackbar is posted to the Activity's
            // UI thread.
            a.runOnUiThread(() -> showNetworkError(a));
        }
        return null;
    }

}
