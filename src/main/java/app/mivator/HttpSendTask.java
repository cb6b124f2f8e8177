/*
 * params[0] must be a URL, and params[1] must be present, holding an Integer delay or anything
 * else for none.
 */
package app.mivator;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Requests a URL, optionally after a delay in milliseconds, and returns "OK" if the first
 * response line is "OK", otherwise "ERROR".
 */
public class HttpSendTask extends AsyncTask {

    @Override
    protected String doInBackground(Object... params) {
        try {
            // Any other type, null included, skips the sleep; a params array shorter than two
            // throws and yields ERROR.
            if (params[1] instanceof Integer) {
                long timeOut = ((Integer)params[1]).longValue();

                Thread.sleep(timeOut);
            }

            URL url = (URL) params[0];
            URLConnection urlConnection = url.openConnection();
            // With two-second connect and read timeouts, an unreachable host ends in ERROR rather
            // than hanging.
            urlConnection.setConnectTimeout(2000);
            urlConnection.setReadTimeout(2000);
            InputStream response = urlConnection.getInputStream();
            try (BufferedReader responseReader = new BufferedReader(new InputStreamReader(response))) {
                String status = "OK";
                // An empty response makes readLine return null, and the resulting exception is
                // caught like a mismatch, giving ERROR.
                if (!responseReader.readLine().equals(status)) {
                    throw new IllegalArgumentException();
                }
                return status;
            }
        } catch (Exception e) {
            return "ERROR";
        }
    }

}
