/*
 * Tests WinLircParser.parse on WinLIRC remote configs read from strings: names, timings, bit
 * counts, the format chosen from flags and bit totals, the toggle position and the button grid.
 * Parsed buttons then go through IrCodeConverter to check the Pronto timings they give.
 * "fallback.conf" is the name passed in for a remote without a name line.
 */
package app.mivator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.codec.IrCodeConverter;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

/**
 * WinLIRC remote configurations read into devices.
 */
public class DevicesWinLircTest {
    /**
     * Space-encoded remote with 16 pre-data bits and 16 code bits, 32 in all, which makes it NEC1;
     * ptrail, gap and the comment after KEY_MUTE all reach the device.
     */
    private static final String NEC_CONF = String.join("\n",
            "# made-up remote",
            "begin remote",
            "  name  FENWARO_TV",
            "  bits           16",
            "  flags SPACE_ENC|CONST_LENGTH",
            "  eps            30",
            "  aeps          100",
            "  header       9000  4500",
            "  one           560  1690",
            "  zero          560   560",
            "  ptrail        560",
            "  repeat       9000  2250",
            "  pre_data_bits   16",
            "  pre_data       0x20DF",
            "  gap          108000",
            "  toggle_bit_mask 0x0",
            "      begin codes",
            "          KEY_POWER                0x10EF",
            "          KEY_VOLUMEUP             0x40BF",
            "          KEY_VOLUMEDOWN           0xC03F",
            "          KEY_MUTE                 0x906F  #  Was: MUTE",
            "      end codes",
            "end remote");

    /**
     * Each raw code spans two lines, six values and then one, which the parser joins into one
     * space-separated string.
     */
    private static final String RAW_CONF = String.join("\n",
            "begin remote",
            "  name  ZEMPLAK_BOX",
            "  flags RAW_CODES",
            "  eps            30",
            "  aeps          100",
            "  gap          40000",
            "      begin raw_codes",
            "          name KEY_POWER",
            "             9000     4500      560     1690      560      560",
            "              560",
            "          name KEY_OK",
            "             9000     4500      560      560      560     1690",
            "              560",
            "      end raw_codes",
            "end remote");

    private static Device parse(String conf) {
        return WinLircParser.parse(new BufferedReader(new StringReader(conf)), "fallback.conf");
    }

    private static List<String> labels(Device device) {
        List<String> labels = new ArrayList<>();
        for (DButton button : device.buttons) {
            labels.add(button.buttonLabel);
        }
        return labels;
    }

    @Test
    public void aNecRemoteBecomesADeviceWhoseCodesGiveProntoTimings() {
        Device device = parse(NEC_CONF);

        assertEquals("FENWARO_TV", device.deviceName);
        assertEquals(IRCodeFormat.WINLIRC_NEC1, device.format);
        assertEquals(16, device.PRE_BITS);
        assertEquals(16, device.BITS);
        assertEquals(9000, device.HEADER_PULSE);
        assertEquals(4500, device.HEADER_SPACE);
        // The second value of the one line.
        assertEquals(1690, device.ONE_SPACE);
        // ptrail gives GAP_PULSE and gap gives GAP_SPACE.
        assertEquals(560, device.GAP_PULSE);
        assertEquals(108000, device.GAP_SPACE);
        // toggle_bit_mask 0x0 leaves the position at -1, with no toggle bit.
        assertEquals(-1, device.toggleBitPosition);
        // four codes and two fillers completing the row of three
        assertEquals(3, device.columns);
        // The label MUTE comes from the comment after the code, not from the code name KEY_MUTE.
        assertEquals(List.of("KEY_POWER", "KEY_VOLUMEUP", "KEY_VOLUMEDOWN", "MUTE", "", ""), labels(device));
        DButton power = device.getButtonByLabel("KEY_POWER");
        // pre_data and the code are joined by one space.
        assertEquals("0x20DF 0x10EF", power.infraredCode);

        // NEC1 Pronto: 0x6C = 108 -> 1e6 / (108 * 0.241246) = 38380 Hz; leader 0x15B 0xAD, one bit
        // 0x16 0x41, zero bit 0x16 0x16 for each bit of 0x20DF10EF, then 0x16 0x5F7 and the repeat
        // burst 0x15B 0x57 0x16 0xE6C.
        int[] timings = IrCodeConverter.parseTimings(IrCodeConverter.convert(power, device));
        // 0x20DF then 0x10EF in binary, most significant bit first.
        String bits = "0010000011011111" + "0001000011101111";
        // 1 frequency, 2 leader words, 2 words for each of the 32 bits and 6 closing words: 73.
        int[] expected = new int[1 + 2 + 64 + 6];
        expected[0] = 38380;
        expected[1] = 347;
        expected[2] = 173;
        for (int i = 0; i < 32; i++) {
            expected[3 + 2 * i] = 22;
            expected[4 + 2 * i] = bits.charAt(i) == '1' ? 65 : 22;
        }
        // From index 3 + 64 = 67: stop pair 0x16 0x5F7 = 22 1527, then repeat burst 0x15B 0x57
        // 0x16 0xE6C = 347 87 22 3692.
        System.arraycopy(new int[]{22, 1527, 347, 87, 22, 3692}, 0, expected, 67, 6);
        assertArrayEquals(expected, timings);
    }

    @Test
    public void aRawRemoteBecomesADeviceWhoseCodesGiveProntoTimings() {
        Device device = parse(RAW_CONF);

        assertEquals("ZEMPLAK_BOX", device.deviceName);
        assertEquals(IRCodeFormat.WINLIRC_RAW, device.format);
        // One empty filler follows the two codes.
        assertEquals(List.of("KEY_POWER", "KEY_OK", ""), labels(device));
        assertEquals("9000 4500 560 1690 560 560 560", device.getButtonByLabel("KEY_POWER").infraredCode);
        DButton ok = device.getButtonByLabel("KEY_OK");
        assertEquals("9000 4500 560 560 560 1690 560", ok.infraredCode);

        // At 38000 Hz a carrier cycle is 26.3 us: 9000 -> 342, 4500 -> 171, 560 -> 21, 1690 -> 64;
        // an odd count gets a zero space. Declared and read back as 0x6D = 38028 Hz.
        assertEquals("0000 006D 0000 0004 0156 00AB 0015 0015 0015 0040 0015 0000 ", IrCodeConverter.convert(ok, device));
        // Nine values: the frequency, then four pairs from the seven timings and the added zero.
        assertArrayEquals(new int[]{38028, 342, 171, 21, 21, 21, 64, 21, 0},
                IrCodeConverter.parseTimings(IrCodeConverter.convert(ok, device)));

        // values apart by tabs or single spaces, names by several spaces
        Device tabbed = parse(RAW_CONF.replace("    ", "\t").replace("name ", "name  "));
        assertEquals(labels(device), labels(tabbed));
        assertEquals(ok.infraredCode, tabbed.getButtonByLabel("KEY_OK").infraredCode);
    }

    @Test
    public void flagsAndBitCountsChooseTheFormat() {
        String remote = "begin remote\n  name R\n%s\n  begin codes\n    KEY_A 0x01\n  end codes\nend remote";

        assertEquals(IRCodeFormat.WINLIRC_RC5, parse(String.format(remote, "  bits 13\n  flags RC5|CONST_LENGTH")).format);
        // SHIFT_ENC alone also gives RC5.
        assertEquals(IRCodeFormat.WINLIRC_RC5, parse(String.format(remote, "  bits 13\n  flags SHIFT_ENC")).format);
        assertEquals(IRCodeFormat.WINLIRC_SPACEENC, parse(String.format(remote, "  bits 12\n  flags SPACE_ENC")).format);
        // NEC1 only for 32 bits in all, otherwise SPACEENC
        assertEquals(IRCodeFormat.WINLIRC_SPACEENC, parse(String.format(remote, "  bits 12\n  flags CONST_LENGTH")).format);
        assertEquals(IRCodeFormat.WINLIRC_NEC1, parse(String.format(remote, "  bits 32")).format);
        // NO_HEAD_REP turns repeatheader off.
        assertEquals(false, parse(String.format(remote, "  bits 32\n  flags NO_HEAD_REP")).repeatheader);
        // repeat_mask is kept as its text.
        assertEquals("0x8000", parse(String.format(remote, "  bits 32\n  repeat_mask 0x8000")).repeatmask);

        // the toggle bit position counts from the first of the bits given before the mask
        Device rc5 = parse(String.format(remote, "  bits 13\n  flags RC5\n  toggle_bit_mask 0x800"));
        // 0x800 is bit 11 of 13 counted from the lowest, so its index is 12 - 11 = 1 from the
        // first bit.
        assertEquals(1, rc5.toggleBitPosition);
        // RC6 with 37 bits is the "mce" variant with its toggle at 21
        Device mce = parse(String.format(remote, "  bits 37\n  flags RC6|CONST_LENGTH\n  toggle_bit_mask 0x8000"));
        assertEquals(IRCodeFormat.WINLIRC_RC6, mce.format);
        assertEquals("mce", mce.toggleBitType);
        // 0x8000 is bit 15 of 37, so its index is 36 - 15 = 21.
        assertEquals(21, mce.toggleBitPosition);

        // no name line: the name passed in; more than 30 codes: four columns
        StringBuilder many = new StringBuilder("begin remote\n  bits 32\n  begin codes\n");
        for (int i = 0; i < 31; i++) {
            // Codes 0x1 to 0x1f under KEY_0 to KEY_30.
            many.append("    KEY_").append(i).append(" 0x").append(Integer.toHexString(i + 1)).append('\n');
        }
        Device large = parse(many + "  end codes\nend remote");
        assertEquals("fallback.conf", large.deviceName);
        assertEquals(4, large.columns);
        // 31 codes and one filler make eight full rows of four.
        assertEquals(32, large.buttons.size());

        // a header line with one value is no remote
        assertNull(parse(String.format(remote, "  header 9000")));
    }
}
