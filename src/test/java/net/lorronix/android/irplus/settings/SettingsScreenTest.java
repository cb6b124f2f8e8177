/*
 * Drives the settings screen end to end under Robolectric: it opens the screen from the main
 * screen's menu drawer, fills controls found by their setting key, presses OK and rebuilds the
 * main screen from the intent OK starts. Each test then reads the settings back through
 * DeviceStore and checks where they take effect: the rebuilt screen's theme, locale and
 * orientation, a new IrSendTask, a button press, and HttpIRService. setUp resets Fixtures,
 * installs the recording IR emitter and calls Fixtures.store() before every test. The public
 * static helpers openSettings, type and pressOk are meant to be called in that order, because
 * pressOk needs the SettingActivity that openSettings returned.
 */
package net.lorronix.android.irplus.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.mivator.DeviceStore;
import app.remote.StoredEntry;
import app.theme.ThemeManager;
import app.theme.styles.ThemeLight;

import net.lorronix.android.irplus.Fixtures;
import net.lorronix.android.irplus.IrSendTask;
import net.lorronix.android.irplus.MainScreenTest;
import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.infrared.HttpIRService;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private Fixtures.IrEmitter emitter;

    @Before
    public void setUp() {
        Fixtures.reset();
        // Kept in a field so the sending test can compare the pattern produced by its POWER press.
        emitter = Fixtures.installIrEmitter();
        Fixtures.store();
    }

    /** Starts the launcher, taps the menu row "settings" and starts the screen it asks for. */
    public static SettingActivity openSettings() {
        MainTabbedActivity main = Robolectric.buildActivity(MainTabbedActivity.class).setup().get();
        // Runs the tasks the launcher posted during setup, so the drawer is clicked in its settled
        // state.
        ShadowLooper.idleMainLooper();
        // Position 8 is taken to be the settings row; if the drawer rows change, this index and
        // the class check below must change together.
        Shadows.shadowOf((ListView) main.findViewById(R.id.menuDrawerListView)).performItemClick(8);
        // Robolectric only records the started intent, so the settings activity is built from that
        // same intent, extras included.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Each control carries its setting key as its view tag; for a key with no control,
     * findViewWithTag gives null and setText throws NullPointerException.
     */
    public static void type(SettingActivity settings, String key, String text) {
        ((EditText) settings.getWindow().getDecorView().findViewWithTag(key)).setText(text);
    }

    private static void check(SettingActivity settings, String key, boolean checked) {
        ((CheckBox) settings.getWindow().getDecorView().findViewWithTag(key)).setChecked(checked);
    }

    private static Spinner spinner(SettingActivity settings, String key) {
        return (Spinner) settings.getWindow().getDecorView().findViewWithTag(key);
    }

    /** Presses OK, which closes the settings and creates the main screen anew; returns that screen. */
    public static MainTabbedActivity pressOk(SettingActivity settings) {
        // The masked comparison checks only the CLEAR_TASK bit, so the intent may carry other
        // flags as well.
        Shadows.shadowOf(settings).clickMenuItem(R.id.action_bar_ok);
        assertTrue(settings.isFinishing());
        Intent intent = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(MainTabbedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The main screen is built from the intent OK started and its posted work is run, so it is
        // created after the new settings were stored.
        MainTabbedActivity main = Robolectric.buildActivity(MainTabbedActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static Map stored() {
        // A new DeviceStore on the application context reads what was persisted, not what the
        // controls show; the raw Map is used because value types differ from key to key.
        return (Map) new DeviceStore(RuntimeEnvironment.getApplication()).readSettings();
    }

    @Test
    public void themeLanguageAndOrientationApplyToTheMainScreenShownNext() {
        SettingActivity settings = openSettings();
        Spinner themes = spinner(settings, "THEME_SELECTION");
        // Selecting by the index of "Light" in ThemeManager's list keeps the test independent of
        // where the list places that theme.
        themes.setSelection(ThemeManager.getThemeNames().indexOf("Light"));
        type(settings, "LANGUAGE_SETTING", "de");
        // Position 1 of the orientation spinner must store SCREEN_ORIENTATION_PORTRAIT, as
        // asserted below.
        spinner(settings, "SCREEN_ORIENTATION_SETTING").setSelection(1);
        MainTabbedActivity next = pressOk(settings);

        Map stored = stored();
        assertEquals("Light", stored.get("THEME_SELECTION"));
        assertEquals("de", stored.get("LANGUAGE_SETTING"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, stored.get("SCREEN_ORIENTATION_SETTING"));

        // The rebuilt screen takes its bar colors from ThemeLight's fields, and its colorPrimary
        // attribute must resolve to the value given below.
        assertEquals(new ThemeLight().statusBarColor, next.getWindow().getStatusBarColor());
        assertEquals(new ThemeLight().barColor, next.getWindow().getNavigationBarColor());
        TypedValue primary = new TypedValue();
        next.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xFF9E9E9E, primary.data);
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.getRequestedOrientation());
    }

    @Test
    public void sendingSettingsAreStoredAndReadWhereTheyAreUsed() throws Exception {
        // The queue holds the queries the local server receives, up to 4; add throws
        // IllegalStateException on a fifth.
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port, which is read back to build the address typed
        // into HTTP_IR_ENCODER_SERVER.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ir", exchange -> {
            requests.add(exchange.getRequestURI().getQuery());
            // A length of 2 matches the two bytes of "OK" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("OK".getBytes());
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/ir";
        try {
            Fixtures.store(Fixtures.tv());
            SettingActivity settings = openSettings();
            type(settings, "VIBRATION_LENGTH", "20");
            type(settings, "BUTTON_REPEAT_FREQUENCY", "250");
            type(settings, "IRBLASTER_LED_TYPE", "1");
            type(settings, "HTTP_IR_ENCODER_SERVER", address);
            type(settings, "BLUETOOTH_IR_BD_ADDR", "00:11:22:33:44:55");
            check(settings, "AUDIO_FEEDBACK_ONSEND", true);
            check(settings, "DEBUG_DISPLAY_IR_CODE", true);
            check(settings, "FORCE_PULSE_IR_MODE", true);
            check(settings, "SPLIT_LANDSCAPE_LAYOUT", false);
            check(settings, "EXPORT_NATIVE_CODES", true);
            check(settings, "USE_HARDWARE_BUTTONS", true);
            check(settings, "SHOW_NOTIFICATION_ACCESS", true);
            check(settings, "ALWAYS_MAXOUT_VOLUME_IR_WAVE", false);
            MainTabbedActivity main = pressOk(settings);

            // The expected types show how each text is parsed: VIBRATION_LENGTH and
            // IRBLASTER_LED_TYPE become Integer, BUTTON_REPEAT_FREQUENCY becomes Long, so a stored
            // Integer 250 would fail the equals check.
            Map expected = new HashMap();
            expected.put("VIBRATION_LENGTH", 20);
            expected.put("BUTTON_REPEAT_FREQUENCY", 250L);
            expected.put("IRBLASTER_LED_TYPE", 1);
            expected.put("HTTP_IR_ENCODER_SERVER", address);
            expected.put("BLUETOOTH_IR_BD_ADDR", "00:11:22:33:44:55");
            expected.put("AUDIO_FEEDBACK_ONSEND", true);
            expected.put("DEBUG_DISPLAY_IR_CODE", true);
            expected.put("FORCE_PULSE_IR_MODE", true);
            expected.put("SPLIT_LANDSCAPE_LAYOUT", false);
            expected.put("EXPORT_NATIVE_CODES", true);
            expected.put("USE_HARDWARE_BUTTONS", true);
            expected.put("SHOW_NOTIFICATION_ACCESS", true);
            expected.put("ALWAYS_MAXOUT_VOLUME_IR_WAVE", false);
            Map stored = stored();
            for (Object key : expected.keySet()) {
                // The key is the failure message, so a mismatch names the setting.
                assertEquals(key.toString(), expected.get(key), stored.get(key));
            }

            Context context = RuntimeEnvironment.getApplication();
            // A task built for the new screen's irSender must already hold the stored repeat
            // frequency and debug flag; the private fields are read by reflection.
            IrSendTask task = new IrSendTask(main, main.irSender);
            assertEquals(250L, (long) ReflectionHelpers.getField(task, "repeatFrequency"));
            assertTrue((Boolean) ReflectionHelpers.getField(task, "debugDisplay"));

            // Pulse mode: the next press sends the code's cycle counts unscaled; the vibration
            // lasts twice the length; the click sound plays (Robolectric's player is told of the
            // sound first).
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + context.getPackageName() + "/" + R.raw.keypressstandard), new ShadowMediaPlayer.MediaInfo());
            // Collects every MediaPlayer Robolectric creates, so the click sound's player can be
            // found after the press.
            List<MediaPlayer> players = new ArrayList<>();
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
            MainScreenTest.press(main, "POWER");
            // The sound comes last, after the code and the vibration.
            MainScreenTest.waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
            assertArrayEquals(new int[]{0x155, 0xAA, 0x15}, emitter.patterns.get(0));
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Worked number: the 20 typed into VIBRATION_LENGTH, doubled, gives 40 ms.
            assertEquals(40, Shadows.shadowOf(vibrator).getMilliseconds());
            assertTrue(players.get(0).isPlaying());

            // HttpIRService is started on the application context, so it can only find the server
            // through the stored address; carrier 38000 must open the query.
            new HttpIRService(context).sendAll(Collections.singletonList(new StoredEntry(38000, Fixtures.PRONTO, 0)));
            String query = null;
            // Polls up to 100 times for 50 ms each, about 5 s, running main-looper tasks between
            // polls; on timeout query stays null and startsWith throws NullPointerException.
            for (int i = 0; i < 100 && query == null; i++) {
                ShadowLooper.idleMainLooper();
                query = requests.poll(50, TimeUnit.MILLISECONDS);
            }
            assertTrue(query, query.startsWith("carrier=38000&code="));
        } finally {
            // Stops the server even when an assertion fails, freeing its port and its thread.
            server.stop(0);
        }
    }

    @Test
    public void okKeepsWhatTheControlsCannotTake() {
        // Text that is no number keeps the stored number; the theme in use stays although the
        // list leaves it out (Dark, the default).
        SettingActivity settings = openSettings();
        // Worked case: "short", "" and "1.5" do not parse as integers, so the stored 50, 500 and 0
        // remain, as asserted below.
        type(settings, "VIBRATION_LENGTH", "short");
        type(settings, "BUTTON_REPEAT_FREQUENCY", "");
        type(settings, "IRBLASTER_LED_TYPE", "1.5");
        pressOk(settings);

        Map stored = stored();
        assertEquals(50, stored.get("VIBRATION_LENGTH"));
        assertEquals(500L, stored.get("BUTTON_REPEAT_FREQUENCY"));
        assertEquals(0, stored.get("IRBLASTER_LED_TYPE"));
        Fixtures.reset();
        // The main screen is built again after Fixtures.reset, so the theme checked is the one
        // this new screen sets up from the stored settings.
        Robolectric.buildActivity(MainTabbedActivity.class).setup();
        assertEquals("Dark", ThemeManager.getInstance().getTheme().name);
    }
}
