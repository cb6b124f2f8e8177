/*
 * Robolectric tests of device XML. DeviceXmlWriter.toXml output is read back by
 * DeviceStore.parseStream and compared field by field through reflection, so a new public field of
 * Device or DButton is checked with no change to the test. Further cases read a sparse file
 * against a new Device's initial values, read toggle masks, save devices loaded from an older
 * list, follow asset tags to another bundled model with relabelled buttons, and feed broken input,
 * which gives null. Fixtures are reset and a fresh store is built before each test.
 */
package app.mivator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import net.lorronix.android.irplus.Fixtures;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

/**
 * Device files: written by DeviceXmlWriter, read by DeviceStore, and the bundled database's
 * asset pointers.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesXmlTest {
    private DeviceStore store;

    @Before
    public void setUp() {
        Fixtures.reset();
        store = new DeviceStore(RuntimeEnvironment.getApplication());
    }

    private Device parse(String xml) {
        // UTF-8 bytes, so the surrogate pairs of the emoji label reach the parser intact.
        return store.parseStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** Compares every public field of the devices and of their buttons. */
    private static void assertSameDevice(Device expected, Device actual) throws Exception {
        // Public fields are found by reflection, so a field added to Device is compared with no
        // change here; buttons are compared one by one below.
        for (Field field : Device.class.getFields()) {
            if (!field.getName().equals("buttons")) {
                assertEquals(field.getName(), field.get(expected), field.get(actual));
            }
        }
        assertEquals(expected.buttons.size(), actual.buttons.size());
        for (int i = 0; i < expected.buttons.size(); i++) {
            for (Field field : DButton.class.getFields()) {
                String where = "button " + i + " " + field.getName();
                // Arrays such as padding need assertArrayEquals, since assertEquals on arrays
                // compares identity.
                if (field.getType() == int[].class) {
                    assertArrayEquals(where, (int[]) field.get(expected.buttons.get(i)), (int[]) field.get(actual.buttons.get(i)));
                } else {
                    assertEquals(where, field.get(expected.buttons.get(i)), field.get(actual.buttons.get(i)));
                }
            }
        }
    }

    @Test
    public void aWrittenDeviceReadsBackWithTheSameValues() throws Exception {
        Device device = Fixtures.device("Fenwaro - TV-9", "");
        device.format = IRCodeFormat.WINLIRC_SPACEENC;
        device.columns = 3;
        device.metadata = "ws://127.0.0.1:1/tv";
        device.frequency = 36000;
        device.PRE_BITS = 16;
        device.BITS = 16;
        device.ONE_PULSE = 560;
        device.ONE_SPACE = 1690;
        device.ZERO_PULSE = 560;
        device.ZERO_SPACE = 560;
        device.HEADER_PULSE = 9000;
        device.HEADER_SPACE = 4500;
        device.GAP_PULSE = 560;
        device.GAP_SPACE = 40000;
        device.repeat = 2;
        device.repeatgap = 30000;
        device.repeatheader = true;
        device.rowSplit = 2;
        device.scaleRatio = 1.5f;
        // Every field set here must come back equal, and any field left unset must come back at
        // its initial value.
        device.toggleBitPosition = 5;

        DButton power = Fixtures.button("POWER", "0x20DF 0x10EF");
        power.labelColor = 0xFFFFFF00;
        power.backgroundColor = 0xFFB71C1C;
        power.labelSize = 14f;
        power.span = 2;
        power.repeat = 3;
        power.padding = new int[]{1, 2, 3, 4};
        power.bitmap = "iVBORw0KGgo=";
        power.bitmapHeight = 40;
        power.voiceCommand = "tv power";
        DButton ok = Fixtures.button("OK", "0x20DF 0x22DD");
        ok.labelColor = 0xFF1E7854;
        ok.backgroundColor = 0xFF1E7854;
        DButton spacer = Fixtures.button("", "");
        spacer.labelColor = 0;
        spacer.backgroundColor = 0;
        spacer.labelSize = -1f;
        // Zero colours and labelSize -1 must survive the round trip, although a hand-written
        // labelSize "-1" reads as 25 in attributesLeftOutReadAsTheInitialValues.
        spacer.span = 2;
        DButton mute = Fixtures.button("MUTE", "0x20DF 0x906F");
        // A macro naming this device in brackets, two of its buttons and a {2s} step, separated by
        // semicolons.
        DButton macro = Fixtures.button("ALL OFF", "[Fenwaro - TV-9];POWER;{2s};MUTE;");
        macro.isMacro = true;
        // Surrogate pairs in the label check that the writer and the UTF-8 read keep them whole.
        DButton emoji = Fixtures.button("\uD83D\uDD07 off \uD83D\uDD0A", "0x20DF 0x906F");
        java.util.Collections.addAll(device.buttons, power, ok, spacer, mute, macro, emoji);

        String xml = DeviceXmlWriter.toXml(device, false);

        assertSameDevice(device, parse(xml));
    }

    @Test
    public void networkCommandsExportedAsRawTimingsKeepTheirFormatAndCodes() {
        Device device = Fixtures.device("Lamp", "", Fixtures.button("ON", "http://127.0.0.1:1/on"));
        device.format = IRCodeFormat.HTTP_GET;

        // Exported with the flag true, an HTTP_GET device still reads back with its format and URL
        // code.
        Device read = parse(DeviceXmlWriter.toXml(device, true));

        assertEquals(IRCodeFormat.HTTP_GET, read.format);
        assertEquals("http://127.0.0.1:1/on", read.buttons.get(0).infraredCode);
    }

    @Test
    public void aToggleBitMaskGivesTheTogglePosition() {
        // 0x40 in 8 bits is 01000000
        assertEquals(1, parse("<irplus><device bits=\"8\" toggleBitMask=\"0x40\"></device></irplus>").toggleBitPosition);
    }

    @Test
    public void aDeviceFromAnOldListKeepsItsEditsThroughTheNextSave() {
        Device old = Fixtures.device("TV", "");
        // versionCode 200 is set by reflection so that the stored list counts as an older one; the
        // edits made after loading must survive the next write and read.
        ReflectionHelpers.setField(old, "versionCode", 200);
        store.writeDevices(Collections.singletonList(old));
        Device loaded = (Device) store.readDevices().get(0);
        loaded.roomName = "Kitchen";
        loaded.scaleRatio = 1.5f;
        store.writeDevices(Collections.singletonList(loaded));
        Device again = (Device) store.readDevices().get(0);
        assertEquals("Kitchen", again.roomName);
        assertEquals(1.5f, again.scaleRatio, 0);
    }

    @Test
    public void anAssetTagLoadsTheOtherModelWithItsLabelsReplaced() {
        // TV-200 is a bundled asset that points at TV-100 with some labels replaced.
        Device original = store.loadDevice("FENWARO", "TV-100");
        Device pointer = store.loadDevice("FENWARO", "TV-200");

        // The name is the maker, " - " and the requested model, not the model pointed to.
        assertEquals("FENWARO - TV-200", pointer.deviceName);
        // The same number of buttons, with INPUT and MUTE renamed SOURCE and SILENCE and their
        // codes kept.
        assertEquals(original.buttons.size(), pointer.buttons.size());
        assertNull(pointer.getButtonByLabel("INPUT"));
        assertNull(pointer.getButtonByLabel("MUTE"));
        assertEquals(original.getButtonByLabel("INPUT").infraredCode, pointer.getButtonByLabel("SOURCE").infraredCode);
        assertEquals(original.getButtonByLabel("MUTE").infraredCode, pointer.getButtonByLabel("SILENCE").infraredCode);
        assertEquals(original.getButtonByLabel("VOL+").infraredCode, pointer.getButtonByLabel("VOL+").infraredCode);
    }

    @Test
    public void attributesLeftOutReadAsTheInitialValues() throws Exception {
        Device device = parse("<irplus><device model=\"X1\">"
                + "<button>0000 006D 0002 0000 0155 00AA 0015 0040</button>"
                + "<button label=\"AB\" fillColor=\"FF112233\" labelSize=\"-1\"> </button>"
                + "<button label=\"CD\" labelColor=\"80FF0000\" bgColor=\"00000000\" labelSize=\"9.5\"> </button>"
                + "</device></irplus>");
        // A new Device supplies the expected value of every field the file leaves out.
        Device initial = new Device();

        assertEquals("X1", device.deviceName);
        assertEquals(IRCodeFormat.PRONTO_HEX, device.format);
        assertEquals(4, device.columns);
        for (Field field : Device.class.getFields()) {
            // These four differ from a new Device after reading, as asserted above, so they are
            // left out of the comparison.
            if (!field.getName().matches("buttons|deviceName|format|columns")) {
                assertEquals(field.getName(), field.get(initial), field.get(device));
            }
        }

        DButton unlabelled = device.buttons.get(0);
        // An unlabelled button gets a 36-character label instead of an empty one.
        assertEquals(36, unlabelled.buttonLabel.length());
        assertEquals(0xFFFFFFFF, unlabelled.labelColor);
        assertEquals(0xFF444444, unlabelled.backgroundColor);
        assertEquals(12f, unlabelled.labelSize, 0f);
        assertEquals(1, unlabelled.span);
        assertEquals(0, unlabelled.repeat);
        assertEquals(false, unlabelled.isMacro);
        assertNull(unlabelled.padding);
        assertNull(unlabelled.bitmap);
        assertEquals("0000 006D 0002 0000 0155 00AA 0015 0040", unlabelled.infraredCode);

        DButton filled = device.buttons.get(1);
        assertEquals(0xFF112233, filled.labelColor);
        // fillColor sets both the label and the background colour, and a labelSize of -1 reads as
        // 25.
        assertEquals(0xFF112233, filled.backgroundColor);
        assertEquals(25f, filled.labelSize, 0f);

        DButton coloured = device.buttons.get(2);
        assertEquals(0x80FF0000, coloured.labelColor);
        // Colours are 8-digit ARGB hex, so "00000000" gives 0, and a fractional labelSize is kept.
        assertEquals(0, coloured.backgroundColor);
        assertEquals(9.5f, coloured.labelSize, 0f);
    }

    @Test
    public void brokenFilesGiveNoDevice() {
        // a button outside the root tag
        assertNull(parse("<button label=\"A\">1</button>"));
        // an attribute that does not fit its type
        assertNull(parse("<irplus><device columns=\"four\"></device></irplus>"));
        // not XML
        assertNull(parse("<irplus><device"));
        // a replaces entry without "|"
        assertNull(parse("<irplus><asset file=\"FENWARO/TV-100.xml\" replaces=\"INPUT\"/></irplus>"));
        // an asset that is not in the database
        assertNull(parse("<irplus><asset file=\"FENWARO/NONE.xml\"/></irplus>"));
        // loadDevice also gives null for a model missing from the database.
        assertNull(store.loadDevice("FENWARO", "NONE"));
    }
}
