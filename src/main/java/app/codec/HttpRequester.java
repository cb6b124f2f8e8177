/*
 * Issues one blocking HTTP GET and discards the body, so success is signalled only by returning
 * without an exception. The timeouts bound each phase separately, connecting and then every single
 * read, so a body that keeps trickling in can take longer than 2 seconds in total.
 */
package app.codec;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the HTTP_GET entries of a device. Runs on the calling thread, which must not be the UI
 * thread.
 */
public class HttpRequester {

    /**
     * Requests the URL and reads the response body to its end. Any failure, including an error
     * status (getInputStream throws for 4xx and 5xx), is thrown to the caller.
     */
    public static void send(Context context, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 2 seconds to connect and 2 seconds for each read, like HttpSendTask.
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(2000);
        try {
            InputStream response = connection.getInputStream();
            byte[] buffer = new byte[1024];
            while (response.read(buffer) != -1) {
                // the body is not used
            }
            // Reached only when every read succeeded; disconnect in finally runs on both the
            // success and the failure path.
            response.close();
        } finally {
            connection.disconnect();
        }
    }
}
