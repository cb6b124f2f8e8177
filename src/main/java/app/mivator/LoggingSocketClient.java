package app.mivator;

import java.io.PrintStream;
import java.net.URI;

/**
 * Socket client that only logs close events, errors and received text to standard output.
 */
public class LoggingSocketClient extends r2.c_2 {
    public LoggingSocketClient(URI uri) {
        super(uri);
    }

    @Override
    public void N(int i, String str, boolean remote) {
        PrintStream printStream = System.out;
        printStream.println("Connection closed by " + (remote ? "remote peer" : "us") + " Code: " + i + " Reason: " + str);
    }

    @Override
    public void T(x2.h_2 handshake) {
    }

    @Override
    public void Q(Exception exc) {
        exc.printStackTrace();
    }

    @Override
    public void R(String str) {
        System.out.println("received: " + str);
    }
}
