/*
 * Robolectric tests of adding devices from the bundled code database, using the OneLevelAssetList
 * shadow for asset listing. The flows run main drawer or rooms screen, then AddDeviceActivity with
 * brand and model spinners, or the code finder with listing, paging, filtering, test sends and
 * adding. Each flow ends in a device persisted in DeviceStore with a room. Results are delivered
 * back by hand with receiveResult, because separately built activities are not linked. The helpers
 * find views by type or exact text and read devices back from the store. The recording emitter
 * checks what a test button sends.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.ProtocolConstants;
import app.mivator.DeviceStore;
import app.remote.UiHelper;

import net.lorronix.android.irplus.entities.Device;

/**
 * Adding devices from the bundled code database: the add-device screen and the code finder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.OneLevelAssetList.class)
public class DevicesAddTest {
    /**
     * Records each pattern sent, so the tests can check how many were sent and their timings.
     */
    private Fixtures.IrEmitter emitter;

    @Before
    public void setUp() {
        Fixtures.reset();
        emitter = Fixtures.installIrEmitter();
    }

    private static void clickRow(ListView list, int position) {
        // The row view comes from the adapter, so the click listener gets a real view, position
        // and id, as a tap would give it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /**
     * Assumes every adapter item is a String, which holds for the brand and model spinners.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add((String) spinner.getAdapter().getItem(i));
        }
        return items;
    }

    private static void idle() {
        // idleFor runs the main-looper tasks due within 100 ms, including delayed ones such as
        // spinner selection callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void select(Spinner spinner, String item) {
        spinner.setSelection(items(spinner).indexOf(item));
        // Idling lets the brand spinner's listener refill the model spinner before the caller
        // reads it.
        idle();
    }

    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        for (Object view : UiHelper.flattenViews(root)) {
            if (type.isInstance(view)) {
                found.add((View) view);
            }
        }
        return found;
    }

    /**
     * Buttons are TextViews, so button labels such as "SOURCE" are matched too; the first match
     * wins and null means none.
     */
    private static View withText(View root, String text) {
        for (View view : views(root, TextView.class)) {
            if (text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Reads from a new DeviceStore so that persisted devices are checked, not in-memory state.
     */
    private static Device stored(String name) {
        for (Object device : new DeviceStore(RuntimeEnvironment.getApplication()).readDevices()) {
            if (((Device) device).deviceName.equals(name)) {
                return (Device) device;
            }
        }
        return null;
    }

    @Test
    public void aModelPickedFromTheMenuIsAddedToTheSelectedRoomAndShown() {
        Fixtures.store(Fixtures.device("Lamp", "Kitchen", Fixtures.button("ON", Fixtures.PRONTO)));
        MainTabbedActivity main = Robolectric.buildActivity(MainTabbedActivity.class).setup().get();
        ListView rooms = main.findViewById(R.id.roomsDrawerListView);
        // rows: the global list, then Kitchen and its device
        clickRow(rooms, 1);
        // Selecting Kitchen makes it the room that the add screen will put the new device in.
        assertEquals("Kitchen", main.getSelectedRoom());

        // Row 0 of the menu drawer opens the add screen for a result.
        clickRow((ListView) main.findViewById(R.id.menuDrawerListView), 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        Spinner brands = add.findViewById(R.id.add_device_brand_spinner);
        Spinner models = add.findViewById(R.id.add_device_model_spinner);
        assertEquals(List.of("FENWARO", "ORVELLO", "QUILTOR", "ZEMPLAK"), items(brands));
        // Choosing a brand refills the model spinner with that brand's models.
        select(brands, "QUILTOR");
        assertEquals(List.of("SOUNDBAR-Q3", "SOUNDBAR-Q5", "SOUNDBAR-Q7", "SOUNDBAR-Q9"), items(models));
        // The brand is switched back to FENWARO before TV-200 is picked, because the model list
        // depends on the brand.
        select(brands, "FENWARO");
        select(models, "TV-200");
        add.findViewById(R.id.add_device_add).performClick();

        assertTrue(add.isFinishing());
        // The stored name is the brand and the model joined by " - ".
        Device device = stored("FENWARO - TV-200");
        assertNotNull(device);
        assertEquals("Kitchen", device.roomName);
        assertNotNull(device.getButtonByLabel("SOURCE"));

        ShadowActivity result = shadowOf(add);
        // The add screen's result is passed to main by hand, so main can select the new device.
        shadowOf(main).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("FENWARO - TV-200", main.getSelectedDevice().deviceName);
        assertEquals("Kitchen", main.getSelectedRoom());
        // The selected device's buttons are shown in the main screen's pager.
        assertNotNull(withText(main.findViewById(R.id.view_pager), "SOURCE"));
    }

    @Test
    public void theRoomsScreenAddsAModelToItsRoom() {
        // Radio stays in the global room, while Lamp gives Kitchen its own panel.
        Fixtures.store(Fixtures.device("Radio", "", Fixtures.button("ON", Fixtures.PRONTO)),
                Fixtures.device("Lamp", "Kitchen", Fixtures.button("ON", Fixtures.PRONTO)));
        MainTabbedActivity main = Robolectric.buildActivity(MainTabbedActivity.class).setup().get();
        // Row 3 of the menu drawer opens the rooms screen.
        clickRow((ListView) main.findViewById(R.id.menuDrawerListView), 3);
        Intent roomsIntent = shadowOf(main).getNextStartedActivity();
        ActivityController<RoomsActivity> roomsController = Robolectric.buildActivity(RoomsActivity.class, roomsIntent).setup();
        RoomsActivity rooms = roomsController.get();

        // the Kitchen panel's add button is the first image button tagged with the room
        View addButton = null;
        for (View view : views(rooms.findViewById(R.id.manage_rooms_reorder_panel), ImageButton.class)) {
            // The null check keeps the first tagged button, which is the add button.
            if (addButton == null && "Kitchen".equals(view.getTag())) {
                addButton = view;
            }
        }
        addButton.performClick();
        Intent intent = shadowOf(rooms).getNextStartedActivityForResult().intent;
        // The rooms screen passes its room to the add screen as an extra.
        assertEquals("Kitchen", intent.getStringExtra(ProtocolConstants.EXTRA_ROOM_NAME));
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        select((Spinner) add.findViewById(R.id.add_device_brand_spinner), "ZEMPLAK");
        select((Spinner) add.findViewById(R.id.add_device_model_spinner), "AIRFAN-3");
        add.findViewById(R.id.add_device_add).performClick();

        assertEquals("Kitchen", stored("ZEMPLAK - AIRFAN-3").roomName);
        shadowOf(rooms).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The pause and resume cycle happens before the panels are read, so the check sees the
        // screen as rebuilt on resume.
        roomsController.pause().resume();
        ViewGroup panels = rooms.findViewById(R.id.manage_rooms_reorder_panel);
        View kitchen = panels.findViewWithTag("Kitchen");
        assertNotNull(withText(kitchen, "ZEMPLAK - AIRFAN-3"));
    }

    @Test
    public void theCodeFinderListsFiltersPagesTestsAndAddsModels() throws Exception {
        Fixtures.store();
        MainTabbedActivity main = Robolectric.buildActivity(MainTabbedActivity.class).setup().get();
        clickRow((ListView) main.findViewById(R.id.menuDrawerListView), 0);
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        add.findViewById(R.id.add_device_codefinder).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertEquals(CodefinderActivity.class.getName(), intent.getComponent().getClassName());
        CodefinderActivity finder = Robolectric.buildActivity(CodefinderActivity.class, intent).setup().get();
        LinearLayout list = finder.findViewById(R.id.codefinder_scroll_layout);
        // The loop sleeps in real time and idles the main looper for up to 500 × 20 ms = 10 s, so
        // rows posted from other threads are added before counting.
        for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // 23 models: 20 rows, then the count and "more"
        assertEquals(21, list.getChildCount());
        assertNotNull(withText(list, "FENWARO - TV-100"));
        assertNotNull(withText(list, "20/23"));
        // Child 20 is the footer, and its first Button is "more".
        View more = views(list.getChildAt(20), Button.class).get(0);
        more.performClick();
        // After "more" all 23 models are listed, and the footer is gone: 23 children, not 24.
        assertEquals(23, list.getChildCount());

        ((EditText) finder.findViewById(R.id.add_device_filter_box)).setText(" mediabox ");
        finder.findViewById(R.id.filter_btn).performClick();
        assertEquals(3, list.getChildCount());
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // In each row, child 0 is the model label and child 1 holds the test buttons and Add.
        assertEquals("ZEMPLAK - MEDIABOX", ((TextView) row.getChildAt(0)).getText().toString());

        // the row's test buttons: power, volume up, volume down, then Add
        List<View> buttons = views(row.getChildAt(1), Button.class);
        assertEquals("VOL+", ((Button) buttons.get(1)).getText().toString());
        buttons.get(1).performClick();
        // VOL+ of the raw remote, each timing rounded to whole 38 kHz cycles and read back at
        // 26 us per cycle: 9000 -> 8892, 4500 -> 4446, 560 -> 546, 1690 -> 1664
        String code = "9000 4500 560 560 560 560 560 1690 560 1690 560 1690 560 1690 560 560 560 560 560 1690 560 1690"
                + " 560 560 560 560 560 560 560 560 560 1690 560 1690 560 1690 560 560 560 560 560 560 560 560 560 560"
                + " 560 1690 560 560 560 560 560 1690 560 1690 560 1690 560 1690 560 1690 560 560 560 1690 560";
        String[] values = code.split(" ");
        int[] expected = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // Every timing other than 9000, 4500 and 1690 is 560, so it maps to 546.
            expected[i] = values[i].equals("9000") ? 8892 : values[i].equals("4500") ? 4446 : values[i].equals("1690") ? 1664 : 546;
        }
        // One press sends exactly one pattern.
        assertEquals(1, emitter.patterns.size());
        assertArrayEquals(expected, emitter.patterns.get(0));

        buttons.get(3).performClick();
        assertTrue(finder.isFinishing());
        // The code finder adds to the global room "".
        assertEquals("", stored("ZEMPLAK - MEDIABOX").roomName);
    }

    @Test
    public void aModelWithoutButtonLabelsGetsBlankTestButtons() {
        // This is built without an intent, since only createButton is used.
        CodefinderActivity finder = Robolectric.buildActivity(CodefinderActivity.class).setup().get();
        // The device's only button has an empty label, which neither of the two names passed
        // matches, so the created button shows no text and a click sends nothing.
        Button test = finder.createButton(Fixtures.device("Blank", "", Fixtures.button("", Fixtures.PRONTO)), "power", "VOL+");
        assertEquals("", test.getText().toString());
        test.performClick();
        assertTrue(emitter.patterns.isEmpty());
    }
}
