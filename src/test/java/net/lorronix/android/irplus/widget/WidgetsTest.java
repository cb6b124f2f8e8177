/*
 * Tests the home-screen widget providers, their configure screen and WidgetService under
 * Robolectric. A widget is bound by reading its provider's meta-data, then either configured
 * through WidgetConfigurationActivity or given the three files that screen writes
 * (widgetPref<id>.dev, .btn and the options map). Updates and other broadcasts then reach a new
 * receiver object through deliver. Drawn buttons are compared through RecordingCanvas, which
 * appends each rect, circle and text with its ARGB color to the bitmap description that drawn()
 * reads back. setUp resets Fixtures and the fields before each test, and nextId gives each bound
 * widget its own id.
 */
package net.lorronix.android.irplus.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import app.mivator.DeviceStore;
import app.remote.UiHelper;

import net.lorronix.android.irplus.Fixtures;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.DButton;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = WidgetsTest.RecordingCanvas.class)
public class WidgetsTest {
    /**
     * Namespace of the android: attributes read from the provider's XML meta-data.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** Legacy canvases keep no pixels; this one notes what is drawn in its bitmap's description. */
    @Implements(Canvas.class)
    public static class RecordingCanvas extends ShadowLegacyCanvas {
        @Implementation
        protected void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // %08X prints the full ARGB color, so alpha is the first two hex digits; for example
            // 0xFF0000AA gives "[rect FF0000AA]". Position and size are not recorded, so tests
            // compare only shapes, labels and colors.
            appendDescription(String.format("[rect %08X]", paint.getColor()));
        }

        @Implementation
        protected void drawCircle(float cx, float cy, float radius, Paint paint) {
            appendDescription(String.format("[circle %08X]", paint.getColor()));
        }

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            // Text is recorded with its paint color only; size and position are not.
            appendDescription(String.format("[text %s %08X]", text, paint.getColor()));
        }
    }

    private Application app;
    private AppWidgetManager widgets;
    private DeviceStore store;
    private Fixtures.IrEmitter emitter;
    /**
     * Starts at 21 and rises with each bindWidget, so widgets bound in one test never share an id
     * or, through it, the names of their files.
     */
    private int nextId = 21;

    @Before
    public void setUp() {
        Fixtures.reset();
        emitter = Fixtures.installIrEmitter();
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
        store = new DeviceStore(app);
    }

    /** Binds a new widget of the provider, with the info Android reads from the provider's meta-data. */
    private int bindWidget(Class<? extends BaseButtonWidget> provider) throws Exception {
        PackageManager pm = app.getPackageManager();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider);
        // get(0) throws if the manifest declares no receiver for this provider's update action.
        ResolveInfo receiver = pm.queryBroadcastReceivers(update, PackageManager.GET_META_DATA).get(0);
        XmlResourceParser xml =
                receiver.activityInfo.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // The empty loop advances to the root element, so the attribute reads below find the
        // provider tag.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, receiver.activityInfo.name);
        // A missing initialLayout gives 0; configure names the activity that configure() later
        // starts.
        info.initialLayout = xml.getAttributeResourceValue(ANDROID, "initialLayout", 0);
        info.configure = new ComponentName(app, xml.getAttributeValue(ANDROID, "configure"));
        int id = nextId++;
        // Registering the binding with the shadow AppWidgetManager lets getAppWidgetInfo and
        // getViewFor answer for this id.
        shadowOf(widgets).addBoundWidget(id, info);
        return id;
    }

    /** Starts the widget's configure activity as the home screen does for a new widget. */
    private WidgetConfigurationActivity configure(int id) {
        // The component comes from the bound info, and the check below makes sure it resolves to
        // WidgetConfigurationActivity, so a wrong configure attribute fails here.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(widgets.getAppWidgetInfo(id).configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        assertEquals(WidgetConfigurationActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        WidgetConfigurationActivity screen =
                Robolectric.buildActivity(WidgetConfigurationActivity.class, intent).setup().get();
        // Lets tasks the screen posted at start-up run before the test inspects it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Delivers a broadcast as Android does: a new object of the named manifest receiver each time.
     * (Robolectric keeps one object per receiver and hands an explicit broadcast to every receiver
     * whose filter has its action, so all four providers would take each update.)
     */
    private void deliver(Intent intent) throws Exception {
        // The class named by the explicit component is created through its no-argument
        // constructor; an intent with no component throws NullPointerException here.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName())
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app, intent);
    }

    private void update(Class<?> provider, int id) throws Exception {
        // The update carries only this id in EXTRA_APPWIDGET_IDS.
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
    }

    private static Map<String, Object> options(boolean noColor, boolean hideLabel, boolean shortLabel,
            boolean round, int alpha) {
        // Keys and value types as the configure screen stores them; the first test compares this
        // map with the stored one using equals, so the alpha must be an Integer.
        Map<String, Object> settings = new HashMap<>();
        settings.put("WIDGET_SETTING_NO_COLOR", noColor);
        settings.put("WIDGET_SETTING_HIDE_LABEL", hideLabel);
        settings.put("WIDGET_SETTING_SHORT_LABEL", shortLabel);
        settings.put("WIDGET_SETTING_ROUND", round);
        settings.put("WIDGET_SETTING_ALPHA", alpha);
        return settings;
    }

    /** The widget files as the configure screen writes them, with the button on slot "Button 1". */
    private void storeWidget(int id, String device, DButton button, Map<String, Object> settings) {
        HashMap<String, DButton> buttons = new HashMap<>();
        buttons.put("Button 1", button);
        // Each widget owns three files named from its id: the device name, the slot-to-button map
        // and the options map. deletingAWidgetDeletesItsFiles expects all three to go.
        store.writeObjectFile(device, "widgetPref" + id + ".dev");
        store.writeObjectFile(buttons, "widgetPref" + id + ".btn");
        store.writeObjectFile(settings, "widgetPref" + id);
    }

    private static String drawn(View image) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) image).getDrawable();
        if (drawable == null) {
            return "";
        }
        // Cuts the description after its first ')', dropping the header the shadow bitmap starts
        // with, so only the RecordingCanvas entries remain; an ImageView without a drawable gives
        // "".
        String description = shadowOf(drawable.getBitmap()).getDescription();
        return description.substring(description.indexOf(')') + 1);
    }

    private static View preview(Activity screen, String slot) {
        // Preview slots are looked up by their tag, such as "Button 2", inside the preview layout
        // only.
        return screen.findViewById(R.id.widget_cfg_preview_layout).findViewWithTag(slot);
    }

    private static View gridButton(Activity screen, String label) {
        // Returns the first view in the grid whose tag is a DButton with this label; null means
        // the selected device does not show that button.
        for (Object view : UiHelper.flattenViews(screen.findViewById(R.id.widget_cfg_scrollview))) {
            Object tag = ((View) view).getTag();
            if (tag instanceof DButton && label.equals(((DButton) tag).buttonLabel)) {
                return (View) view;
            }
        }
        return null;
    }

    @Test
    public void configuringANewWidgetStoresItsFilesAndDrawsIt() throws Exception {
        DButton volume = Fixtures.button("VOLUME UP", Fixtures.PRONTO);
        volume.backgroundColor = 0xFF0000AA;
        Fixtures.store(Fixtures.device("TV", "", Fixtures.button("MUTE", Fixtures.PRONTO)),
                Fixtures.device("Radio", "", Fixtures.button("SPACE", ""), volume));
        int id = bindWidget(FourButtonWidget.class);
        WidgetConfigurationActivity screen = configure(id);

        Spinner devices = screen.findViewById(R.id.widget_cfg_dev_spinner);
        assertEquals(2, devices.getCount());
        assertEquals("TV", devices.getItemAtPosition(0));
        assertEquals("Radio", devices.getItemAtPosition(1));
        // Selecting Radio and running the posted work rebuilds the grid: TV's MUTE is gone, and
        // Radio's SPACE, whose code is empty, is not shown either.
        devices.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertNull(gridButton(screen, "MUTE"));
        assertNull(gridButton(screen, "SPACE"));
        View dragged = gridButton(screen, "VOLUME UP");
        // A drop whose local state is a grid view puts that view's button into the slot that
        // receives the event.
        DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setLocalState(dragged).build();
        preview(screen, "Button 2").dispatchDragEvent(drop);
        assertEquals("[rect FF0000AA][text VOLUME UP FFFFFFFF]", drawn(preview(screen, "Button 2")));
        // The untouched slot draws a "?" placeholder in FF888888.
        assertEquals("[rect FF888888][text ? FFFFFFFF]", drawn(preview(screen, "Button 1")));

        ((CheckBox) screen.findViewById(R.id.widget_cfg_short_texts)).performClick();
        // Short labels cut "VOLUME UP" to its first word; with round mode on below, the label is
        // shortened further to "VOLUM".
        assertEquals("[rect FF0000AA][text VOLUME FFFFFFFF]", drawn(preview(screen, "Button 2")));
        ((CheckBox) screen.findViewById(R.id.widget_cfg_no_color_mode)).performClick();
        // No-color mode replaces the button's own FF0000AA with FF888888.
        assertEquals("[rect FF888888][text VOLUME FFFFFFFF]", drawn(preview(screen, "Button 2")));
        ((CheckBox) screen.findViewById(R.id.widget_cfg_round)).performClick();
        assertEquals("[circle FF888888][text VOLUM FFFFFFFF]", drawn(preview(screen, "Button 2")));
        SeekBar alpha = screen.findViewById(R.id.widget_cfg_alpha_seekbar);
        // One D-pad-left step lowers the seek bar; the new progress becomes the alpha byte,
        // printed as the first two hex digits of the circle color.
        alpha.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        int chosenAlpha = alpha.getProgress();
        assertEquals(String.format("[circle %02X888888][text VOLUM FFFFFFFF]", chosenAlpha),
                drawn(preview(screen, "Button 2")));
        TextView label = screen.findViewById(R.id.widget_four_devicelabel);
        assertEquals("Radio", label.getText().toString());
        ((CheckBox) screen.findViewById(R.id.widget_cfg_show_dev_label_chk)).performClick();
        // The click sets WIDGET_SETTING_HIDE_LABEL, stored as true below, and hides the preview's
        // device label.
        assertEquals(View.GONE, screen.findViewById(R.id.widget_four_devicelabel).getVisibility());

        // OK must finish with RESULT_OK and the widget id, which is what the home screen needs
        // before it keeps a new widget; it also writes the files and draws the bound widget.
        shadowOf(screen).clickMenuItem(R.id.action_bar_ok);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Radio", store.readObjectFile("widgetPref" + id + ".dev"));
        Map<?, ?> buttons = (Map<?, ?>) store.readObjectFile("widgetPref" + id + ".btn");
        // Only filled slots are stored: one entry, under "Button 2".
        assertEquals(1, buttons.size());
        assertEquals("VOLUME UP", ((DButton) buttons.get("Button 2")).buttonLabel);
        assertEquals(options(true, true, true, true, chosenAlpha), store.readObjectFile("widgetPref" + id));

        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals(String.format("[circle %02X888888][text VOLUM FFFFFFFF]", chosenAlpha),
                drawn(widget.findViewById(R.id.button2_widget_four)));
        // On the real widget an empty slot gets no drawable, so drawn() returns "", unlike the
        // preview's placeholder.
        assertEquals("", drawn(widget.findViewById(R.id.button1_widget_four)));
        assertEquals(View.GONE, widget.findViewById(R.id.widget_four_devicelabel).getVisibility());
    }

    @Test
    public void withoutDevicesTheConfigureScreenSaysSoAndCloses() throws Exception {
        int id = bindWidget(SingleButtonWidget.class);
        WidgetConfigurationActivity screen = configure(id);
        // With no devices stored, a dialog replaces the grid, and the screen stays open until the
        // negative button finishes it with RESULT_CANCELED.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.widget_text_no_devices),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // started without a widget id it closes at once
        assertTrue(Robolectric.buildActivity(WidgetConfigurationActivity.class).setup().get().isFinishing());
    }

    @Test
    public void pressingAWidgetButtonSendsItsCode() throws Exception {
        DButton power = Fixtures.button("POWER", Fixtures.PRONTO);
        Fixtures.store(Fixtures.device("TV", "", power));
        int id = bindWidget(SingleButtonWidget.class);
        storeWidget(id, "TV", power, options(false, false, false, false, 255));
        // The update makes the provider draw the widget from the stored files, which gives the
        // view clicked below.
        update(SingleButtonWidget.class, id);

        shadowOf(widgets).getViewFor(id).findViewById(R.id.button1_widget_single).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric only records the service start, so the service is built from the recorded
        // intent and run once.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 1);
        assertEquals(1, emitter.patterns.size());
        // The emitter records the carrier and pattern the service sent for Fixtures.PRONTO.
        assertEquals(38028, (int) emitter.carriers.get(0));
        assertArrayEquals(new int[]{8866, 4420, 546}, emitter.patterns.get(0));

        // before O the work queue sends off the main thread, then the service stops itself
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK 25 takes the pre-O path; the field is restored in finally so later tests see
        // the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            WidgetService service = Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 2).get();
            // Waits up to 250 × 20 ms, about 5 s, running main-looper tasks, until the service has
            // stopped itself.
            for (int i = 0; i < 250 && !shadowOf(service).isStoppedBySelf(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(shadowOf(service).isStoppedBySelf());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The second start sent the code again, so two patterns in all.
        assertEquals(2, emitter.patterns.size());
    }

    @Test
    public void afterBootEveryWidgetIsDrawnAgainFromItsFiles() throws Exception {
        DButton power = Fixtures.button("POWER", Fixtures.PRONTO);
        DButton mute = Fixtures.button("MUTE", Fixtures.PRONTO);
        Fixtures.store(Fixtures.device("TV", "", power, mute));
        int single = bindWidget(SingleButtonWidget.class);
        int four = bindWidget(FourButtonWidget.class);
        storeWidget(single, "TV", power, options(false, false, false, false, 255));
        storeWidget(four, "TV", mute, options(false, false, false, false, 255));

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The boot receiver is found by its manifest action. Robolectric only records the
        // broadcasts it sends, so each one is then replayed through deliver to a new receiver.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0);
        deliver(boot.setClassName(app, receiver.activityInfo.name));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            deliver(sent);
        }
        View singleView = shadowOf(widgets).getViewFor(single);
        assertEquals("TV",
                ((TextView) singleView.findViewById(R.id.widget_single_devicelabel)).getText().toString());
        // With no options set, the button draws its label on the fixture button's own color.
        assertEquals("[rect FF444444][text POWER FFFFFFFF]",
                drawn(singleView.findViewById(R.id.button1_widget_single)));
        View fourView = shadowOf(widgets).getViewFor(four);
        assertEquals("[rect FF444444][text MUTE FFFFFFFF]",
                drawn(fourView.findViewById(R.id.button1_widget_four)));
    }

    @Test
    public void storedOptionsShapeTheDrawnWidget() throws Exception {
        DButton volume = Fixtures.button("VOLUME UP", Fixtures.PRONTO);
        volume.backgroundColor = 0xFF0000AA;
        int macros = bindWidget(SingleButtonWidget.class);
        int plain = bindWidget(SingleButtonWidget.class);
        // Alpha shows only with no-color on: the macros widget has alpha 0 yet draws FF0000AA,
        // while the plain widget's 100 becomes 0x64 in "64888888". An empty device name shows
        // "[MACROS]" as the label.
        storeWidget(macros, "", volume, options(false, false, true, false, 0));
        storeWidget(plain, "TV", volume, options(true, false, false, false, 100));
        update(SingleButtonWidget.class, macros);
        update(SingleButtonWidget.class, plain);

        View macrosView = shadowOf(widgets).getViewFor(macros);
        assertEquals("[MACROS]",
                ((TextView) macrosView.findViewById(R.id.widget_single_devicelabel)).getText().toString());
        assertEquals("[rect FF0000AA][text VOLUME FFFFFFFF]",
                drawn(macrosView.findViewById(R.id.button1_widget_single)));
        View plainView = shadowOf(widgets).getViewFor(plain);
        assertEquals("[rect 64888888][text VOLUME UP FFFFFFFF]",
                drawn(plainView.findViewById(R.id.button1_widget_single)));
    }

    @Test
    public void deletingAWidgetDeletesItsFiles() throws Exception {
        Fixtures.store(Fixtures.device("TV", ""));
        int id = bindWidget(SixButtonWidget.class);
        int kept = bindWidget(SixButtonWidget.class);
        DButton power = Fixtures.button("POWER", Fixtures.PRONTO);
        storeWidget(id, "TV", power, options(false, false, false, false, 255));
        storeWidget(kept, "TV", power, options(false, false, false, false, 255));
        // The deleted broadcast names one widget in EXTRA_APPWIDGET_ID; that widget's three files
        // must go, while the other widget's files stay.
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, SixButtonWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // readObjectFile gives null once a file is gone.
        assertNull(store.readObjectFile("widgetPref" + id + ".dev"));
        assertNull(store.readObjectFile("widgetPref" + id + ".btn"));
        assertNull(store.readObjectFile("widgetPref" + id));
        assertEquals("TV", store.readObjectFile("widgetPref" + kept + ".dev"));
    }
}
