/*
 * WebSocket client that only reports on the console: closing and incoming text messages print to
 * standard output, errors print their stack trace, and opening does nothing.
 */
package app.mivator;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class LoggingSocketClient extends WebSocketClient {
    public LoggingSocketClient(URI uri) {
        super(uri);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        System.out.println("Connection closed by " + (remote ? "remote peer" : "us") + " Code: " + code + " Reason: " + reason);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onError(Exception exc) {
        exc.printStackTrace();
    }

    @Override
    public void onMessage(String message) {
        System.out.println("received: " + message);
    }
}
