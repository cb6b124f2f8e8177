/*
 * Tests the main screen's import (drawer row 6) and export (drawer row 7) flows. Import goes
 * through a file picker result or through a URL served by a local HttpServer, and each imported
 * device must show up as a tab, in the repository and in DeviceStore. Export goes to created
 * documents or to FileProvider attachments in an e-mail intent, and every written file is parsed
 * back and compared field by field. setUp resets singletons, installs an emitter and clears
 * FileProvider's cache, and tearDown stops any server a test started.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.common.ProtocolConstants;
import app.mivator.DeviceStore;
import app.remote.UiHelper;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

/**
 * Import (menu row 6) and export (menu row 7) of device files.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    /**
     * The device in this file is imported under the name "ACME - Fan", made from its manufacturer
     * and model.
     */
    private static final String FAN_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<irplus>\n"
            + " <device manufacturer=\"ACME\" model=\"Fan\" columns=\"2\" format=\"PRONTO_HEX\">\n"
            + "  <button label=\"SPEED\">" + Fixtures.PRONTO + "</button>\n"
            + " </device>\n"
            + "</irplus>\n";

    /**
     * A WinLIRC remote. Each imported key code is the pre_data and the key's code joined by a
     * space, for example "0x20DF 0x10EF".
     */
    private static final String AMP_CONF = "# a WinLIRC remote\n"
            + "begin remote\n"
            + "  name  AMP\n"
            + "  bits           16\n"
            + "  flags SPACE_ENC|CONST_LENGTH\n"
            + "  header       9000  4500\n"
            + "  one           560  1690\n"
            + "  zero          560   560\n"
            + "  ptrail        560\n"
            + "  pre_data_bits   16\n"
            + "  pre_data       0x20DF\n"
            + "  gap          108000\n"
            + "      begin codes\n"
            + "          KEY_POWER                0x10EF\n"
            + "          KEY_VOLUMEUP             0x40BF\n"
            + "      end codes\n"
            + "end remote\n";

    /**
     * Set only by the URL test. tearDown stops it even when that test fails partway.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        Fixtures.reset();
        // The emitter is installed but never read here. It gives the main screen an IR service
        // when it starts.
        Fixtures.installIrEmitter();
        // FileProvider keeps each authority's roots in a static map; each test has its own data folder.
        ((Map) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static MainTabbedActivity start(Device... devices) {
        Fixtures.store(devices);
        // setupActivity runs the full create-to-resume cycle. The idle then lets the device tabs
        // that were posted during startup get built.
        MainTabbedActivity activity = Robolectric.setupActivity(MainTabbedActivity.class);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void clickMenuRow(MainTabbedActivity activity, int row) {
        ListView list = activity.findViewById(R.id.menuDrawerListView);
        // A real row view from the adapter is passed in, because these rows' click handling
        // receives that view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
    }

    private static String snackbarText(View root) {
        for (Object view : UiHelper.flattenViews(root)) {
            // Searches the whole view tree under root by id and returns null if no snackbar text
            // is shown.
            if (((View) view).getId() == com.google.android.material.R.id.snackbar_text) {
                return ((TextView) view).getText().toString();
            }
        }
        return null;
    }

    private static boolean hasTab(MainTabbedActivity activity, String name) {
        // Looks through the tab strip for a TextView with exactly this text. Each device's tab is
        // labelled with the device name.
        for (Object view : UiHelper.flattenViews(activity.deviceTabs)) {
            if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static List<String> names(List<Device> devices) {
        List<String> names = new ArrayList<>();
        for (Device device : devices) {
            names.add(device.deviceName);
        }
        return names;
    }

    /**
     * Reads the store again, so the names reflect what was saved and not what the screen holds in
     * memory.
     */
    private static List<String> storedNames() {
        return names(new DeviceStore(RuntimeEnvironment.getApplication()).readDevices());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 250 × 20 ms, which is 5 s, idling the main looper each time so that
        // results posted by download threads get applied.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The file the picker hands back. */
    private static Uri pickableFile(String name, String text) throws Exception {
        // Each file goes into its own new temporary folder, so two imports never share a file.
        File file = new File(Files.createTempDirectory("picked").toFile(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    /** Menu row 6, the import dialog's file button, and the picker returning the file. */
    private static void importFile(MainTabbedActivity activity, String name, String text) throws Exception {
        clickMenuRow(activity, 6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.import_dev_storage).performClick();
        ShadowLooper.idleMainLooper();
        // The import dialog must close once the picker is launched.
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(ProtocolConstants.REQUEST_CHOOSE_FILE, picker.requestCode);
        // The picked file goes back as a file Uri under the app's file-choosing request code, and
        // the idle that follows lets the import run.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(pickableFile(name, text)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void importFromFileAddsXmlAndWinLircDevices() throws Exception {
        MainTabbedActivity activity = start(Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO)));

        importFile(activity, "fan.irplus", FAN_XML);
        // The imported device is found in the repository by its combined name and also becomes the
        // selected tab.
        Device fan = activity.deviceRepository.findDeviceByName("ACME - Fan");
        assertNotNull(fan);
        assertEquals(Fixtures.PRONTO, fan.getButtonByLabel("SPEED").infraredCode);
        assertTrue(hasTab(activity, "ACME - Fan"));
        assertEquals("ACME - Fan", activity.getSelectedDevice().deviceName);

        importFile(activity, "amp.conf", AMP_CONF);
        Device amp = activity.deviceRepository.findDeviceByName("AMP");
        assertNotNull(amp);
        assertEquals(IRCodeFormat.WINLIRC_NEC1, amp.format);
        assertEquals("0x20DF 0x10EF", amp.getButtonByLabel("KEY_POWER").infraredCode);
        assertTrue(hasTab(activity, "AMP"));
        // Imported devices are appended after the existing ones in the stored order.
        assertEquals(List.of("TV", "ACME - Fan", "AMP"), storedNames());

        importFile(activity, "notes.txt", "shopping list: milk, eggs\n");
        // A text file that is neither format gives the error_network_operation snackbar, and the
        // device list, in memory and stored, stays as it was.
        assertEquals(activity.getString(R.string.error_network_operation), snackbarText(activity.getWindow().getDecorView()));
        assertEquals(List.of("TV", "ACME - Fan", "AMP"), names(activity.deviceRepository.getDevices()));
        assertEquals(List.of("TV", "ACME - Fan", "AMP"), storedNames());
    }

    private static void respond(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is sent in the headers before the body. Closing the exchange ends the
        // response.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Menu row 6, then the dialog's own URL path: its URL field and OK button (shown before API 19). */
    private static Dialog importUrl(MainTabbedActivity activity, String url) {
        clickMenuRow(activity, 6);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.import_dev_url)).setText(url);
        // OK starts the download from the dialog. The result arrives on another thread, so callers
        // wait with waitFor.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void importFromUrlAddsXmlAndWinLircDevicesAndReportsFailure() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the port it actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fan.irplus", exchange -> respond(exchange, 200, FAN_XML));
        server.createContext("/amp.conf", exchange -> respond(exchange, 200, AMP_CONF));
        server.createContext("/gone", exchange -> respond(exchange, 404, "not found"));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        MainTabbedActivity activity = start(Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO)));

        Dialog xmlDialog = importUrl(activity, base + "/fan.irplus");
        // Success closes the dialog and adds the tab. Both must hold before the code is checked.
        waitFor(() -> !xmlDialog.isShowing() && hasTab(activity, "ACME - Fan"));
        assertEquals(Fixtures.PRONTO, activity.deviceRepository.findDeviceByName("ACME - Fan").getButtonByLabel("SPEED").infraredCode);

        Dialog lircDialog = importUrl(activity, base + "/amp.conf");
        waitFor(() -> !lircDialog.isShowing() && hasTab(activity, "AMP"));
        assertEquals("0x20DF 0x40BF", activity.deviceRepository.findDeviceByName("AMP").getButtonByLabel("KEY_VOLUMEUP").infraredCode);
        assertEquals(List.of("TV", "ACME - Fan", "AMP"), storedNames());

        Dialog failedDialog = importUrl(activity, base + "/gone");
        // A 404 leaves the dialog open and shows the snackbar inside the dialog's own window, not
        // the activity's.
        waitFor(() -> snackbarText(failedDialog.getWindow().getDecorView()) != null);
        assertEquals(activity.getString(R.string.error_network_operation), snackbarText(failedDialog.getWindow().getDecorView()));
        assertTrue(failedDialog.isShowing());
        assertEquals(List.of("TV", "ACME - Fan", "AMP"), storedNames());
    }

    private static Device tv() {
        DButton power = Fixtures.button("POWER", Fixtures.PRONTO);
        // A non-default fill and a span of 2 make the round trip show whether these fields survive
        // export.
        power.backgroundColor = 0xFFB71C1C;
        power.span = 2;
        return Fixtures.device("TV", "", power, Fixtures.button("MUTE", Fixtures.PRONTO));
    }

    /** Menu row 7 with "all devices" ticked, then one of the dialog's export buttons. */
    private static Dialog exportAll(MainTabbedActivity activity, int buttonId) {
        clickMenuRow(activity, 7);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.export_all_dev_chk)).setChecked(true);
        dialog.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** Exports every device by e-mail from the menu row and returns the attached files. */
    static ArrayList<Uri> emailedFiles(MainTabbedActivity activity) {
        exportAll(activity, R.id.export_via_email);
        // The attachments are the EXTRA_STREAM list of the intent the e-mail button started.
        return shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Compares name, format, columns and, for each button, label, code, colours and span. Room and
     * label size are not compared.
     */
    private static void assertSameDevice(Device expected, Device actual) {
        assertEquals(expected.deviceName, actual.deviceName);
        assertEquals(expected.format, actual.format);
        assertEquals(expected.columns, actual.columns);
        assertEquals(expected.buttons.size(), actual.buttons.size());
        for (int i = 0; i < expected.buttons.size(); i++) {
            DButton want = expected.buttons.get(i);
            DButton got = actual.buttons.get(i);
            assertEquals(want.buttonLabel, got.buttonLabel);
            assertEquals(want.infraredCode, got.infraredCode);
            assertEquals(want.backgroundColor, got.backgroundColor);
            assertEquals(want.labelColor, got.labelColor);
            assertEquals(want.span, got.span);
        }
    }

    @Test
    public void exportToFilesWritesEachDeviceToItsDocument() throws Exception {
        Device tv = tv();
        Device fan = Fixtures.device("ACME - Fan", "", Fixtures.button("SPEED", Fixtures.PRONTO));
        MainTabbedActivity activity = start(tv, fan);

        exportAll(activity, R.id.export_via_file);
        Device[] devices = {tv, fan};
        for (int n = 0; n < devices.length; n++) {
            // One create-document request is queued per device.
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
            // The request code is EXPORT_REQUEST_CODE plus the device's index, so for example base
            // + 1 maps back to the fan.
            Device device = devices[request.requestCode - ProtocolConstants.EXPORT_REQUEST_CODE];
            assertEquals(device.deviceName + ".irplus", request.intent.getStringExtra(Intent.EXTRA_TITLE));
            // The document the picker created; its stream stands in for the document provider's.
            Uri document = Uri.parse("content://com.example.documents/document/" + request.requestCode);
            ByteArrayOutputStream written = new ByteArrayOutputStream();
            // Writes to the chosen document are captured in memory, so the exported bytes can be
            // parsed back.
            shadowOf(activity.getContentResolver()).registerOutputStream(document, written);
            // The requests differ only in their extras, which receiveResult cannot tell apart.
            shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(document));
            assertSameDevice(device, new DeviceStore(activity).parseStream(new ByteArrayInputStream(written.toByteArray())));
        }
        // No further requests remain once every device has been exported.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ShadowLooper.idleMainLooper();
        // No snackbar is shown after a successful export.
        assertNull(snackbarText(activity.getWindow().getDecorView()));
    }

    @Test
    public void exportByEmailAttachesTheCachedFilesOrSaysThereIsNoEmailApp() throws Exception {
        Device tv = tv();
        Device fan = Fixtures.device("ACME - Fan", "", Fixtures.button("SPEED", Fixtures.PRONTO));
        MainTabbedActivity activity = start(tv, fan);

        Dialog dialog = exportAll(activity, R.id.export_via_email);
        Intent send = shadowOf(activity).getNextStartedActivity();
        // SEND_MULTIPLE carries one attachment per device, in the stored order.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        Device[] devices = {tv, fan};
        for (int i = 0; i < devices.length; i++) {
            File cached = new File(activity.getCacheDir(), devices[i].deviceName + ".irplus");
            // Attachments are served by the app's FileProvider from the cache folder, where each
            // device is written as "<name>.irplus".
            assertEquals("net.lorronix.android.irplus.fileprovider", uris.get(i).getAuthority());
            try (Cursor served = activity.getContentResolver().query(uris.get(i), null, null, null, null)) {
                assertTrue(served.moveToFirst());
                assertEquals(cached.getName(), served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                // The provider reports the cached file's name and byte length, so the mail app
                // sees the real size of each attachment.
                assertEquals(cached.length(), served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
            }
            try (InputStream in = new FileInputStream(cached)) {
                assertSameDevice(devices[i], new DeviceStore(activity).parseStream(in));
            }
        }

        // From now on the shadow refuses to start intents that no activity handles, so the e-mail
        // intent fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.export_via_email).performClick();
        ShadowLooper.idleMainLooper();
        // With no app to send mail, the e-mail button shows error_no_emailclient instead.
        assertEquals(activity.getString(R.string.error_no_emailclient), snackbarText(activity.getWindow().getDecorView()));
    }

    @Test
    public void importHelpWithoutABrowserSaysSo() {
        MainTabbedActivity activity = start(tv());
        // With no activity resolving, opening the help link fails and a toast with
        // error_no_browser is shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickMenuRow(activity, 6);
        ShadowDialog.getLatestDialog().findViewById(R.id.import_dev_info_lirc).performClick();
        assertEquals(activity.getString(R.string.error_no_browser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportByEmailSkipsNamesThatLeaveTheCacheFolder() throws Exception {
        File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        // This folder sits next to the cache folder, with a name that begins with the cache
        // folder's name, so it is the target of the third device's path.
        File sibling = new File(cacheDir.getParentFile(), cacheDir.getName() + "2");
        sibling.mkdirs();
        // "../Up" would land in the parent of the cache folder, and the third name would land in
        // the sibling folder. Neither is attached.
        MainTabbedActivity activity = start(
                Fixtures.device("TV", "", Fixtures.button("POWER", Fixtures.PRONTO)),
                Fixtures.device("../Up", "", Fixtures.button("POWER", Fixtures.PRONTO)),
                Fixtures.device("../" + cacheDir.getName() + "2/Sibling", "", Fixtures.button("POWER", Fixtures.PRONTO)));

        List<String> attached = new ArrayList<>();
        for (Uri uri : emailedFiles(activity)) {
            attached.add(uri.getLastPathSegment());
        }
        // Only TV is attached, and the follow-up checks confirm that no file was written outside
        // the cache folder.
        assertEquals(List.of("TV.irplus"), attached);
        assertFalse(new File(cacheDir.getParentFile(), "Up.irplus").exists());
        assertFalse(new File(sibling, "Sibling.irplus").exists());
    }
}
