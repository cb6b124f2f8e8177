/*
 * Checks that codes in the network formats reach their peer: an HTTP GET to a local HttpServer, a
 * text message to a local WebSocket server, and shell commands to AdbDeviceStandIn. The device
 * helper puts the command in the button code and, where the format needs one, the peer address in
 * the device metadata. A second test points every format at a port with nothing listening and
 * expects one network error message per send.
 */
package net.lorronix.android.irplus.infrared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import adbdevice.AdbDeviceStandIn;

import net.lorronix.android.irplus.Fixtures;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

/**
 * Devices whose codes are network commands, sent by whatever IR service the phone has.
 */
@RunWith(RobolectricTestRunner.class)
public class TransmittersNetworkCommandsTest {
    private Application app;

    @Before
    public void setUp() {
        Fixtures.reset();
        app = RuntimeEnvironment.getApplication();
        // An IR emitter is installed so the phone has an IR service to send through.
        Fixtures.installIrEmitter();
    }

    private static Device device(IRCodeFormat format, String metadata, String code) {
        Device device = Fixtures.device(format.name(), "", Fixtures.button("POWER", code));
        // Format and metadata are set after construction, and the format decides how send reads
        // the code and the metadata.
        device.format = format;
        device.metadata = metadata;
        return device;
    }


    /** A local WebSocket server that keeps the text messages it receives. */
    private static class Receiver extends WebSocketServer {
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        /**
         * Counted down in onStart, so the test can wait until the server listens before reading
         * its port and connecting.
         */
        final CountDownLatch started = new CountDownLatch(1);

        Receiver() {
            // Port 0 lets the system pick a free port, which is read back with getPort once the
            // server has started.
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            messages.add(message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    @Test
    public void commandsReachTheirPeers() throws Exception {
        BlockingQueue<String> paths = new LinkedBlockingQueue<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Keeps the path and query of the request, so the test sees exactly what the HTTP_GET
            // code requested.
            paths.add(exchange.getRequestURI().toString());
            // -1 sends an empty response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        Receiver webSocket = new Receiver();
        webSocket.start();
        AdbDeviceStandIn adb = new AdbDeviceStandIn();
        try {
            String host = "127.0.0.1:" + http.getAddress().getPort();
            assertEquals(Collections.emptyList(), Fixtures.send(app, device(IRCodeFormat.HTTP_GET, "", "http://" + host + "/tv?key=power")));
            assertEquals("/tv?key=power", paths.poll(5, TimeUnit.SECONDS));

            assertTrue(webSocket.started.await(5, TimeUnit.SECONDS));
            String uri = "ws://127.0.0.1:" + webSocket.getPort();
            assertEquals(Collections.emptyList(), Fixtures.send(app, device(IRCodeFormat.WEBSOCKET, uri, "{\"key\":\"power\"}")));
            assertEquals("{\"key\":\"power\"}", webSocket.messages.poll(5, TimeUnit.SECONDS));

            String target = "127.0.0.1:" + adb.getPort();
            // For ADB_EVENT the code is a key code, run as input keyevent. ADB_SENDEVENT passes
            // its code to sendevent unchanged, as the assertion below lists.
            assertEquals(Collections.emptyList(), Fixtures.send(app, device(IRCodeFormat.ADB_EVENT, target, "26")));
            assertEquals(Collections.emptyList(), Fixtures.send(app, device(IRCodeFormat.ADB_SENDEVENT, target, "/dev/input/event0 1 116 1")));
            assertEquals(Arrays.asList("input keyevent 26", "sendevent /dev/input/event0 1 116 1"), adb.getCommands());
        } finally {
            // All three peers are stopped even when an assertion fails, so their ports and threads
            // don't outlive the test.
            http.stop(0);
            webSocket.stop();
            adb.close();
        }
    }

    @Test
    public void unreachablePeerGivesTheNetworkError() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, which leaves a port number with nothing
        // listening for the sends below.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        String host = "127.0.0.1:" + closedPort;
        // Every format maps a refused connection to the same single message.
        List<String> networkError = Collections.singletonList(app.getString(R.string.error_network_operation));
        assertEquals(networkError, Fixtures.send(app, device(IRCodeFormat.HTTP_GET, "", "http://" + host + "/tv")));
        assertEquals(networkError, Fixtures.send(app, device(IRCodeFormat.WEBSOCKET, "ws://" + host, "power")));
        assertEquals(networkError, Fixtures.send(app, device(IRCodeFormat.ADB_EVENT, host, "26")));
        assertEquals(networkError, Fixtures.send(app, device(IRCodeFormat.ADB_SENDEVENT, host, "/dev/input/event0 1 116 1")));
    }
}
