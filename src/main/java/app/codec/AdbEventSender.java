/*
 * Runs one shell command on a remote device over ADB on TCP for each send call, using a single
 * app-wide key pair. getInstance builds the only instance on first use. That instance loads the
 * key pair from the files directory, or generates one and saves it there, and every later call
 * shares that crypto. send opens a fresh socket and ADB connection each time, waits for the shell
 * to finish, then closes the connection. It is synchronized, so commands from different threads
 * run one after another.
 */
package app.codec;

import android.content.Context;
import android.util.Base64;

import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Sends ADB_EVENT and ADB_SENDEVENT entries to a device over ADB on TCP. The target is the
 * device's metadata, written host:port (for example 192.168.1.20:5555).
 */
public class AdbEventSender {
    /**
     * Set once by getInstance under the class lock; the Context passed on any later call is
     * ignored.
     */
    private static AdbEventSender instance;

    private final AdbCrypto crypto;

    /**
     * The key pair is kept in the app's files directory, so a device that once accepted this app
     * does not ask again after a restart.
     */
    private AdbEventSender(Context context) throws Exception {
        // adblib needs a Base64 encoder from the caller; NO_WRAP keeps the output on one line with
        // no newline characters.
        AdbBase64 base64 = new AdbBase64() {
            @Override
            public String encodeToString(byte[] data) {
                return Base64.encodeToString(data, Base64.NO_WRAP);
            }
        };
        File privateKey = new File(context.getFilesDir(), "adbkey");
        File publicKey = new File(context.getFilesDir(), "adbkey.pub");
        // Both files must exist for the pair to be reused; if only one is present, a new pair is
        // generated and overwrites both.
        if (privateKey.exists() && publicKey.exists()) {
            this.crypto = AdbCrypto.loadAdbKeyPair(base64, privateKey, publicKey);
        } else {
            this.crypto = AdbCrypto.generateAdbKeyPair(base64);
            this.crypto.saveAdbKeyPair(privateKey, publicKey);
        }
    }

    public static synchronized AdbEventSender getInstance(Context context) throws Exception {
        if (instance == null) {
            instance = new AdbEventSender(context);
        }
        return instance;
    }

    /**
     * Runs "input keyevent code", or "sendevent code" when sendevent is set, in a shell on the
     * target and returns once the shell has closed. A device that has not yet accepted the key
     * shows its authorisation prompt, and the call waits for the answer.
     */
    public synchronized void send(String code, String target, boolean sendevent) throws Exception {
        int separator = target.lastIndexOf(':');
        String host = target.substring(0, separator);
        int port = Integer.parseInt(target.substring(separator + 1).trim());
        String command = sendevent ? "sendevent " + code : "input keyevent " + code;

        AdbConnection connection = AdbConnection.create(new Socket(host.trim(), port), this.crypto);
        try {
            connection.connect();
            AdbStream stream = connection.open("shell:" + command);
            // read throws once the device has closed the stream, that is when the command is done
            try {
                // Only IOException ends the wait quietly; any other exception from read propagates
                // after finally has closed the connection.
                while (!stream.isClosed()) {
                    stream.read();
                }
            } catch (IOException closed) {
            }
        } finally {
            connection.close();
        }
    }
}
