/*
 * Background task that downloads a text resource, checks whether it holds irplus XML or a WinLIRC
 * remote definition, and parses it with DeviceStore or WinLircParser. A callback found in the
 * arguments is invoked from the finally block with whatever device was built, which is null after
 * a failure or an unrecognized body.
 */
package app.mivator;

import android.content.Context;
import android.os.AsyncTask;

import app.util.LineReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

import net.lorronix.android.irplus.entities.Device;

/**
 * Loads a device from a URL. The arguments are a Context, an optional DeviceProcessor and the URL
 * string.
 */
public class UrlDeviceLoadTask extends AsyncTask {
    @Override
    protected Device doInBackground(Object... objs) {
        Context context;
        DeviceProcessor callback = null;
        Device device=null;

        try {
            context = (Context) objs[0];
            if (objs[1] instanceof DeviceProcessor) {
                callback = (DeviceProcessor) objs[1];
            }
            URL url = new URL((String) objs[2]);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);

            // The whole body is read into lines first, so the markers can be searched before a
            // parser is chosen.
            List lines = LineReader.readLines(new BufferedReader(new InputStreamReader(connection.getInputStream())));


            // Every line is checked for both markers, so both flags can be set; a body with
            // neither leaves the device null.
            Iterator it = lines.iterator();
            boolean isWinLirc = false;
            boolean isIrplus = false;
            while (it.hasNext()) {
                String line = (String) it.next();
                if (line.contains("<irplus>")) {
                    isIrplus = true;
                }
                if (line.contains("begin remote")) {
                    isWinLirc = true;
                }
            }

            // The first response stream is already used up, so the XML parser gets a fresh request
            // to the same URL.
            if (isIrplus) {
                // the second fetch times out like the first
                URLConnection secondConnection = url.openConnection();
                secondConnection.setConnectTimeout(6000);
                secondConnection.setReadTimeout(6000);
                device = new DeviceStore(context).parseStream(secondConnection.getInputStream());
            }
            // Checked after the XML branch, so when both markers appear the WinLIRC result
            // replaces the XML one.
            if (isWinLirc) {
                device =WinLircParser.parseLines(lines,"urlDevice");
            }
            // The finally block runs before this value is returned, so the callback sees the
            // device first; the null below is reached only after an exception.
            return device;

        } catch (Exception ex) {
            // the callback still receives whatever was loaded
        } finally {
            if (callback != null) {
                callback.processDevice(device);
            }
        }
        return null;
    }
}
