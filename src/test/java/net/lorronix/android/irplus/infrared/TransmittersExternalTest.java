/*
 * Sends the same TV fixture code through three external transmitters and checks what each one
 * emits: the audio written to Robolectric's AudioTrack, the query a local HTTP server receives,
 * and the bytes written to a shadow Bluetooth socket. Each test installs its service with
 * IrServiceCreator.setService and then calls Fixtures.send. That call returns the messages shown
 * to the user, an empty list when there are none.
 */
package net.lorronix.android.irplus.infrared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.settings.SettingsManager;

import net.lorronix.android.irplus.Fixtures;
import net.lorronix.android.irplus.entities.Device;

/**
 * Transmitters outside the phone: an audio-jack blaster, an HTTP IR server and a Bluetooth IR
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class TransmittersExternalTest {
    private Application app;

    @Before
    public void setUp() {
        Fixtures.reset();
        app = RuntimeEnvironment.getApplication();
    }



    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s, idling the main looper each round so
        // callbacks posted by the service's threads can run. On timeout it returns silently and
        // leaves the failure to the caller's next assertion.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The 16-bit left-channel sample at frame j of a burst: a sine of the carrier, 48000 frames a second. */
    private static short burstSample(double carrier, int j) {
        // d counts carrier cycles up to frame j, and only its fractional part, the phase within
        // one cycle, feeds the sine. At 38028 Hz a cycle lasts about 1.262 frames, so frame 1 sits
        // at phase 0.792.
        double d = j / (48000 / carrier);
        return (short) Math.round(Math.sin((d - (int) d) * Math.PI * 2) * Short.MAX_VALUE);
    }

    private static short leftSample(byte[] wave, int offset, int frame) {
        // Each stereo frame is 4 bytes with the left sample first, so frame 3 after the offset
        // starts at byte offset + 12.
        int at = offset + frame * 4;
        // The samples are little-endian. The low byte is masked so it stays unsigned and the high
        // byte keeps its sign, so the bytes 0x34, 0x12 give 0x1234.
        return (short) ((wave[at] & 0xFF) | (wave[at + 1] << 8));
    }

    private byte[] playedWave(Device device) throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every buffer written to any AudioTrack while the send runs. The listener is
        // removed in finally so it cannot record into a later call's buffer.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            assertEquals(Collections.emptyList(), Fixtures.send(app, device));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        return played.toByteArray();
    }

    @Test
    public void audioBlasterPlaysTheTimingsAfterThePilotHeader() throws Exception {
        IrServiceCreator.getInstance().setService(new WaveIRService(app));
        byte[] pilot;
        try (InputStream in = app.getAssets().open("wave/pilot.wav")) {
            pilot = in.readAllBytes();
        }
        byte[] wave = playedWave(Fixtures.tv());
        assertArrayEquals(pilot, Arrays.copyOf(wave, pilot.length));
        // 8866 µs burst, 4420 µs silence, 546 µs burst, 1664 µs silence at 48 kHz: 426, 212, 26
        // and 80 stereo frames of 16 bits
        assertEquals(pilot.length + (426 + 212 + 26 + 80) * 4, wave.length);
        // The second burst starts after the first burst (426 frames) and the first silence (212
        // frames), at 4 bytes a frame.
        int secondBurst = pilot.length + (426 + 212) * 4;
        // Only frames 1 to 3 are compared against the sine computed here, in both the first and
        // the second burst.
        for (int j = 1; j < 4; j++) {
            assertEquals(burstSample(38028, j), leftSample(wave, pilot.length, j));
            assertEquals(burstSample(38028, j), leftSample(wave, secondBurst, j));
        }
        // Byte pilot.length + 1704 is the first byte of the first silence, right after the 426
        // burst frames.
        assertEquals(1, wave[pilot.length + 426 * 4]);

        // LED type 1 plays the carrier at half the frequency
        SettingsManager.getInstance(app).put("IRBLASTER_LED_TYPE", 1);
        wave = playedWave(Fixtures.tv());
        for (int j = 1; j < 4; j++) {
            assertEquals(burstSample(19014, j), leftSample(wave, pilot.length, j));
        }
    }

    @Test
    public void httpServerGetsCarrierAndCode() throws Exception {
        BlockingQueue<String> queries = new LinkedBlockingQueue<>();
        // A one-element array lets the handler lambda read the answer that the test changes
        // between sends.
        String[] answer = {"OK"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body, which is how the empty answer is
            // served.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Port 0 above let the system pick a free port, and the settings URL is built from the
            // port actually bound.
            SettingsManager.getInstance(app).put("HTTP_IR_ENCODER_SERVER", "http://127.0.0.1:" + server.getAddress().getPort() + "/ir");
            IrServiceCreator.getInstance().setService(new HttpIRService(app));
            assertEquals(Collections.emptyList(), Fixtures.send(app, Fixtures.tv()));
            assertEquals("carrier=38028&code=8866+4420+546", queries.poll(5, TimeUnit.SECONDS));

            // an answer other than "OK", or none, is not reported and does not stop later sends
            answer[0] = "BUSY";
            assertEquals(Collections.emptyList(), Fixtures.send(app, Fixtures.tv()));
            assertNotNull(queries.poll(5, TimeUnit.SECONDS));
            answer[0] = "";
            assertEquals(Collections.emptyList(), Fixtures.send(app, Fixtures.tv()));
            assertNotNull(queries.poll(5, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        // With the server stopped, a send still reports nothing to the user.
        assertEquals(Collections.emptyList(), Fixtures.send(app, Fixtures.tv()));
    }

    @Test
    public void bluetoothServerGetsTheFrameEndingInTheMarker() throws Exception {
        String address = "00:11:22:33:44:55";
        SettingsManager.getInstance(app).put("BLUETOOTH_IR_BD_ADDR", address);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance(address)));

        BluetoothIRService service = new BluetoothIRService(app);
        IrServiceCreator.getInstance().setService(service);
        // The service connects on its own thread and stores the socket in its private field
        // socket, which is read here by reflection.
        await(() -> ReflectionHelpers.getField(service, "socket") != null);
        BluetoothSocket socket = ReflectionHelpers.getField(service, "socket");

        assertEquals(Collections.emptyList(), Fixtures.send(app, Fixtures.tv()));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] frame = new byte[sink.available()];
        sink.read(frame);
        // 38028 Hz, 8866, 4420, 546, 1664 µs, then 65535, two bytes each, high byte first
        assertArrayEquals(new byte[]{(byte) 0x94, (byte) 0x8C, 0x22, (byte) 0xA2, 0x11, 0x44, 0x02, 0x22,
                0x06, (byte) 0x80, (byte) 0xFF, (byte) 0xFF}, frame);

        // a press right after the service is made waits for its connection
        BluetoothIRService fresh = new BluetoothIRService(app);
        IrServiceCreator.getInstance().setService(fresh);
        assertEquals(Collections.singletonList("Connected to Bluetooth."), Fixtures.send(app, Fixtures.tv()));
        socket = ReflectionHelpers.getField(fresh, "socket");
        // 12 bytes are the same six 16-bit values as the frame above, written once the connection
        // was made.
        assertEquals(12, shadowOf(socket).getOutputStreamSink().available());
    }
}
