package app.mivator;

import java.io.PrintStream;
import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Socket client that only logs close events, errors and received text to standard output.
 */
public class LoggingSocketClient extends WebSocketClient {
    public LoggingSocketClient(URI uri) {
        super(uri);
    }

    @Override
    public void onClose(int i, String str, boolean remote) {
        PrintStream printStream = System.out;
        printStream.println("Connection closed by " + (remote ? "remote peer" : "us") + " Code: " + i + " Reason: " + str);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onError(Exception exc) {
        exc.printStackTrace();
    }

    @Override
    public void onMessage(String str) {
        System.out.println("received: " + str);
    }
}
