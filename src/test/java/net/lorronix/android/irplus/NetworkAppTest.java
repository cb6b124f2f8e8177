/*
 * Robolectric tests for the network build. Each test starts from reset fixtures with a recording
 * IR emitter and first checks that the build's app name is the network flavour. One test checks
 * the welcome panel's text and which transmitter hints show. The other two type a transmitter
 * address on the settings screen, press OK back to the main screen and press POWER. With an HTTP
 * address the press must reach a local server and nothing may go to the built-in emitter. With a
 * bonded Bluetooth address the service must be a BluetoothIRService that writes a frame to its
 * socket.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.common.ProtocolConstants;

import net.lorronix.android.irplus.infrared.BluetoothIRService;
import net.lorronix.android.irplus.infrared.IrService;
import net.lorronix.android.irplus.infrared.IrServiceCreator;
import net.lorronix.android.irplus.settings.SettingActivity;
import net.lorronix.android.irplus.settings.SettingsScreenTest;

/**
 * The network app, "IR Remote Network": run in its build, mvn -B test -Dflavor=network -Dtest=NetworkAppTest.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAppTest {
    /**
     * Records patterns sent to the built-in IR service; the HTTP test asserts it stays empty to
     * show the press went over the network.
     */
    private Fixtures.IrEmitter emitter;

    @Before
    public void setUp() {
        Fixtures.reset();
        emitter = Fixtures.installIrEmitter();
        // Fails early with a clear message in any other flavour, since every assertion below
        // relies on the network build's resources and behaviour.
        assertEquals("built with -Dflavor=network", ProtocolConstants.FLAVOR_NETWORK, MainScreenTest.app().getString(R.string.app_name));
    }

    @Test
    public void welcomePanelTellsOfTheNetworkTransmitters() {
        Fixtures.store();
        View pager = MainScreenTest.start().findViewById(R.id.view_pager);
        assertEquals(MainScreenTest.app().getString(R.string.network_client_mode),
                ((TextView) pager.findViewById(R.id.flavor_info_panel_infotext)).getText().toString());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.flavor_info_wlan).getVisibility());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.flavor_info_bluetooth).getVisibility());
        // Only the WLAN and Bluetooth hints may show; the no-IR hint must be hidden.
        assertEquals(View.GONE, pager.findViewById(R.id.flavor_info_noir).getVisibility());
    }

    @Test
    public void aPressReachesTheIrServerSetInSettings() throws Exception {
        BlockingQueue<String> queries = new LinkedBlockingQueue<>();
        // Port 0 makes the system pick a free loopback port; the URL typed below reads the chosen
        // port back from the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ir", exchange -> {
            // The raw query keeps the request's encoding, so the assertion compares exactly what
            // the app put on the URL.
            queries.add(exchange.getRequestURI().getRawQuery());
            // The content length of 2 matches the two bytes of OK written next; closing the
            // exchange ends the response.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("OK".getBytes());
            exchange.close();
        });
        server.start();
        try {
            Fixtures.store(Fixtures.tv());
            SettingActivity settings = SettingsScreenTest.openSettings();
            SettingsScreenTest.type(settings, "HTTP_IR_ENCODER_SERVER", "http://127.0.0.1:" + server.getAddress().getPort() + "/ir");
            MainScreenTest.press(SettingsScreenTest.pressOk(settings), "POWER");
            // The request is handled on the server's own thread, so the test waits for the queue
            // rather than checking right after the press.
            MainScreenTest.waitFor(() -> !queries.isEmpty());
            assertEquals("carrier=38028&code=8866+4420+546", queries.poll());
            // No pattern may reach the built-in emitter once a server is set.
            assertTrue(emitter.patterns.isEmpty());
        } finally {
            // Stopping with no delay inside finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void withABluetoothAddressSetInSettingsAPressGoesToTheBluetoothTransmitter() throws Exception {
        String address = "00:11:22:33:44:55";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and the address bonded before OK is pressed, so the adapter is
        // ready when the new setting takes effect.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance(address)));
        Fixtures.store(Fixtures.tv());
        SettingActivity settings = SettingsScreenTest.openSettings();
        SettingsScreenTest.type(settings, "BLUETOOTH_IR_BD_ADDR", address);
        MainTabbedActivity activity = SettingsScreenTest.pressOk(settings);

        // The creator hands back the service chosen from the saved settings; with a Bluetooth
        // address it must be a BluetoothIRService.
        IrService service = IrServiceCreator.getInstance().getService(activity);
        assertTrue(service instanceof BluetoothIRService);
        // The private socket field is read by reflection, and the press waits until the connection
        // has set it.
        MainScreenTest.waitFor(() -> ReflectionHelpers.getField(service, "socket") != null);
        MainScreenTest.press(activity, "POWER");
        // The service sets busy once it has written a frame to the socket.
        MainScreenTest.waitFor(() -> ReflectionHelpers.getField(service, "busy"));
        BluetoothSocket socket = ReflectionHelpers.getField(service, "socket");
        // Exactly 12 bytes must have reached the shadow socket's output sink for the single POWER
        // press.
        assertEquals(12, shadowOf(socket).getOutputStreamSink().available());
    }
}
