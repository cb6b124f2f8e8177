/*
 * Tests the import rules: which file extensions pick a parser, and what the URL download tasks do
 * with a fetched body. The extension checks run under a Turkish default locale, and that locale is
 * always restored afterwards. The download test serves fixed bodies from a local HttpServer on a
 * free port. The private load helper calls UrlDeviceLoadTask.doInBackground directly with a
 * recording DeviceProcessor. It requires exactly one hand-off per URL and returns what was handed,
 * which may be null. tearDown stops the server only when a test created one.
 */
package app.mivator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

/**
 * The rules import rests on: which file names are device files or WinLIRC files, and how a
 * downloaded body is recognised.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportRulesTest {
    /**
     * Only the download test creates the server, so in every other test this field stays null.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // The null check lets tearDown run after the extension test, which never starts a server.
        if (server != null) {
            // A delay of 0 stops at once instead of waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    @Test
    public void fileExtensionsPickTheParser() {
        // Saved so the finally block can put it back; otherwise later tests in the same JVM would
        // run in Turkish.
        Locale locale = Locale.getDefault();
        try {
            // Lowercasing "I" in Turkish gives a dotless i.
            Locale.setDefault(new Locale("tr", "TR"));
            assertTrue(FileFilters.isXmlOrIrplus(new File("/sdcard/TV.IRPLUS")));
            assertTrue(FileFilters.isXmlOrIrplus(new File("fan.xml")));
            assertTrue(FileFilters.isConfFile(new File("REMOTE.LIRC")));
            assertTrue(FileFilters.isConfFile(new File("amp.cf")));
            // Only the last extension counts, so "backup.tar.conf" is a conf file.
            assertTrue(FileFilters.isConfFile(new File("backup.tar.conf")));
            // By the same rule, "amp.conf.txt" ends in "txt" and is rejected.
            assertFalse(FileFilters.isConfFile(new File("amp.conf.txt")));
            // A bare "conf" has no dot before it, so it is not a conf file either.
            assertFalse(FileFilters.isConfFile(new File("conf")));
            assertFalse(FileFilters.isXmlOrIrplus(new File("amp.conf")));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void downloadedBodyIsRecognisedByItsMarkers() throws Exception {
        // Port 0 lets the OS pick a free port; the real port is read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/page.html", "<html><body>No remote here</body></html>\n");
        // The body holds both an "<irplus>" marker, inside a comment line, and a WinLIRC remote;
        // the assertions below show it is parsed as WinLIRC.
        String both = "# exported from <irplus>\n"
                + "begin remote\n"
                + "  name  BOX\n"
                + "  bits           32\n"
                + "  begin codes\n"
                + "      KEY_OK                0x20DF22DD\n"
                + "  end codes\n"
                + "end remote\n";
        serve("/both.conf", both);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // The HTML page carries neither marker, so the single value handed to the processor is
        // null.
        assertNull(load(base + "/page.html"));
        Device box = load(base + "/both.conf");
        assertEquals("BOX", box.deviceName);
        assertEquals(IRCodeFormat.WINLIRC_NEC1, box.format);
        // The code keeps its hex spelling exactly as written in the file.
        assertEquals("0x20DF22DD", box.getButtonByLabel("KEY_OK").infraredCode);
        // the text download keeps the lines
        assertEquals(both, new UrlDownloadTask().doInBackground(base + "/both.conf", null));
    }

    /**
     * Each context answers every request with status 200 and the same fixed UTF-8 body.
     */
    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count, not the char count; the headers must be sent before
            // the body is written.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange ends the response so the client's read completes.
            exchange.close();
        });
    }

    /** Runs the task's work as its executor does and returns what it handed on. */
    private static Device load(String url) {
        // Collects every device the task hands to the processor, in order.
        List<Device> handed = new ArrayList<>();
        DeviceProcessor processor = device -> {
            handed.add(device);
            return device;
        };
        // Running doInBackground on the test thread makes the call synchronous, so no executor or
        // looper idling is needed before checking handed.
        new UrlDeviceLoadTask().doInBackground(RuntimeEnvironment.getApplication(), processor, url);
        // Even an unrecognised body must produce exactly one hand-off.
        assertEquals(1, handed.size());
        return handed.get(0);
    }
}
