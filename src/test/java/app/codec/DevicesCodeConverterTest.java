/*
 * Checks IrCodeConverter.convert, parseTimings and toDisplayCode against Pronto words worked out
 * by hand for each format. The device and button helpers build small fixtures whose other fields
 * keep their initial values. Some asserts rely on state kept between calls, the device's toggle
 * bit status and which "a|b" variant comes next, so their order matters; convert also writes the
 * Pronto frequency into the device.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

/**
 * IrCodeConverter.convert for each code format, with expected words worked out from the format
 * rules: a timing of t us at f Hz is round(t * f / 1e6) carrier cycles.
 */
public class DevicesCodeConverterTest {
    /**
     * Burst pairs of the space-encoded case at 38000 Hz: 560 us is 21 = 0x15 cycles, 1690 us is 64
     * = 0x40.
     */
    private static final String ZERO = "0015 0015 ";
    private static final String ONE = "0015 0040 ";

    private static Device device(IRCodeFormat format) {
        Device device = new Device();
        device.deviceName = "D";
        device.format = format;
        return device;
    }

    private static DButton button(String code) {
        DButton button = new DButton();
        button.buttonLabel = "B";
        button.infraredCode = code;
        return button;
    }

    @Test
    public void prontoCodesAreSentAsTheyAreAndTheirTimingsRead() {
        Device device = device(IRCodeFormat.PRONTO_HEX);
        device.repeat = 2;
        // The leading and trailing spaces are dropped from the result.
        DButton button = button(" 0000 006D 0002 0000 0155 00AA 0015 0040 ");

        // the repeat appends the bursts after the four header words
        assertEquals("0000 006D 0002 0000 0155 00AA 0015 0040 0155 00AA 0015 0040", IrCodeConverter.convert(button, device));
        // 0x6D = 109: 1e6 / (109 * 0.241246) = 38028.9 Hz
        assertEquals(38028, device.frequency);
        // The first element is the frequency, then each burst word after the four header words in
        // decimal: 0x155 = 341, 0xAA = 170.
        assertArrayEquals(new int[]{38028, 0x155, 0xAA, 0x15, 0x40},
                IrCodeConverter.parseTimings("0000 006D 0002 0000 0155 00AA 0015 0040"));
        // shown in microseconds at 1e6 / 38028 = 26 us per cycle
        assertEquals("8866 4420 546 1664", IrCodeConverter.toDisplayCode(button(button.infraredCode), device(IRCodeFormat.PRONTO_HEX)));
    }

    @Test
    public void bitFormatsGiveOneBurstPairPerBit() {
        // NEC1, one 16-bit field: 0x12 = 18 pairs, leader, 0x00FF most significant bit first, stop
        assertEquals("0000 006C 0012 0002 015B 00AD " + "0016 0016 ".repeat(8) + "0016 0041 ".repeat(8)
                        + "0016 05F7 015B 0057 0016 0E6C",
                IrCodeConverter.convert(button("0x00FF"), device(IRCodeFormat.WINLIRC_NEC1)));
        // the button's repeat count adds repeat bursts
        DButton repeated = button("0x00FF");
        repeated.repeat = 2;
        // With repeat 2 the repeat burst 015B 0057 0016 0E6C appears twice, yet the header's
        // repeat count stays 0002.
        assertEquals("0000 006C 0012 0002 015B 00AD " + "0016 0016 ".repeat(8) + "0016 0041 ".repeat(8)
                        + "0016 05F7 015B 0057 0016 0E6C 015B 0057 0016 0E6C",
                IrCodeConverter.convert(repeated, device(IRCodeFormat.WINLIRC_NEC1)));

        // space encoding from the device's timings at 38000 Hz (26.3 us), declared as 0x6D = 109:
        // 9000 -> 342 = 0x156, 4500 -> 171 = 0xAB, 560 -> 21 = 0x15, 1690 -> 64 = 0x40,
        // 40000 -> 1520 = 0x5F0
        Device spaceEnc = device(IRCodeFormat.WINLIRC_SPACEENC);
        spaceEnc.PRE_BITS = 8;
        spaceEnc.BITS = 8;
        spaceEnc.HEADER_PULSE = 9000;
        spaceEnc.HEADER_SPACE = 4500;
        spaceEnc.ONE_PULSE = 560;
        spaceEnc.ONE_SPACE = 1690;
        spaceEnc.ZERO_PULSE = 560;
        spaceEnc.ZERO_SPACE = 560;
        spaceEnc.GAP_PULSE = 560;
        spaceEnc.GAP_SPACE = 40000;
        // 0xA5 = 10100101, 0x0F = 00001111
        assertEquals("0000 006D 0000 0008 0156 00AB "
                        + ONE + ZERO + ONE + ZERO + ZERO + ONE + ZERO + ONE
                        + ZERO + ZERO + ZERO + ZERO + ONE + ONE + ONE + ONE
                        + "0015 05F0 ",
                IrCodeConverter.convert(button("0xA5 0x0F"), spaceEnc));

        // Denon: address, command and the two extra zeros, then the same with the command part
        // inverted: 10 + 01100, then 10 + 10011; one 0x0A 0x46, zero 0x0A 0x1E
        String one = "000A 0046 ";
        String zero = "000A 001E ";
        // Each of the two seven-bit frames ends in the pair 000A 0677.
        assertEquals("0000 006D 0000 0020 "
                        + one + zero + zero + one + one + zero + zero + "000A 0677 "
                        + one + zero + one + zero + zero + one + one + "000A 0677 ",
                IrCodeConverter.convert(button("10 01 1"), device(IRCodeFormat.DENON_BINARY)));
    }

    @Test
    public void rawTimingsBecomeCarrierCycles() {
        Device device = device(IRCodeFormat.WINLIRC_RAW);
        // odd count: a zero space completes the last pair; 38000 Hz is declared as 0x6D = 109
        assertEquals("0000 006D 0000 0003 0156 00AB 0015 0040 0015 0000 ",
                IrCodeConverter.convert(button("9000 4500 560 1690 560"), device));

        // at 36000 Hz (27.8 us), declared as 0x73 = 115: 9000 -> 324 = 0x144, 4500 -> 162 = 0xA2,
        // 560 -> 20 = 0x14, 1690 -> 61 = 0x3D
        device.frequency = 36000;
        assertEquals("0000 0073 0000 0003 0144 00A2 0014 003D 0014 0000 ",
                IrCodeConverter.convert(button("9000 4500 560 1690 560"), device));

        // a repeat adds the gap and the frame again without its leading pair
        device.frequency = 38000;
        device.repeat = 2;
        // The closing zero space becomes 05F0 = 1520 cycles, 40000 us at 38000 Hz, and the frame
        // comes again without 0156 00AB: 3 + 2 = 5 pairs.
        assertEquals("0000 006D 0000 0005 0156 00AB 0015 0040 0015 05F0 0015 0040 0015 0000 ",
                IrCodeConverter.convert(button("9000 4500 560 1690 560"), device));
    }

    @Test
    public void toggleBitsAlternateBetweenPresses() {
        // RC5, 4 bits of 0x5 after the start bit: 1 0101; the toggle bit at index 2 takes the
        // device's toggle state, '0' then '1'. Manchester halves of 0x20 (32 cycles at 36 kHz):
        // 1 = space then mark, 0 = mark then space; the leading space is dropped.
        Device rc5 = device(IRCodeFormat.WINLIRC_RC5);
        rc5.BITS = 4;
        rc5.toggleBitPosition = 2;
        // 10001: ##_#_#__#
        assertEquals("0000 0073 0000 0000 0040 0020 0020 0020 0020 0040 0020 0CE0",
                IrCodeConverter.convert(button("0x5"), rc5));
        // 10101: ##__##__#
        assertEquals("0000 0073 0000 0000 0040 0040 0040 0040 0020 0CE0",
                IrCodeConverter.convert(button("0x5"), rc5));
        // Each convert flips the status, so after two presses it is back at '0'.
        assertEquals('0', rc5.toggleBitStatus);

        // Pronto and raw codes with two variants "a|b" send them in turn
        Device pronto = device(IRCodeFormat.PRONTO_HEX);
        DButton variants = button("0000 006D 0001 0000 0155 00AA|0000 006D 0001 0000 0015 0040");
        assertEquals("0000 006D 0001 0000 0155 00AA", IrCodeConverter.convert(variants, pronto));
        assertEquals("0000 006D 0001 0000 0015 0040", IrCodeConverter.convert(variants, pronto));
        // A third press is back on the first variant, so the variants alternate rather than
        // stopping at the second.
        assertEquals("0000 006D 0001 0000 0155 00AA", IrCodeConverter.convert(variants, pronto));

        // raw variants are counted at 36 kHz (27.8 us), declared as 0x73: 9000 -> 0x144,
        // 4500 -> 0xA2, 560 -> 0x14
        Device rawT = device(IRCodeFormat.WINLIRC_RAW_T);
        DButton rawVariants = button("9000 4500|560 560");
        // Each variant has an even count, so no zero space is added and one pair is declared.
        assertEquals("0000 0073 0000 0001 0144 00A2 ", IrCodeConverter.convert(rawVariants, rawT));
        assertEquals("0000 0073 0000 0001 0014 0014 ", IrCodeConverter.convert(rawVariants, rawT));
    }

    @Test
    public void codesThatDoNotFitTheirFormatGiveNothing() {
        // Each failure returns the empty string instead of throwing.
        assertEquals("", IrCodeConverter.convert(button("0xZZ 0x10"), device(IRCodeFormat.WINLIRC_NEC1)));
        assertEquals("", IrCodeConverter.convert(button("0x20DF"), device(IRCodeFormat.WINLIRC_NECx1)));
        assertEquals("", IrCodeConverter.convert(button("9000 abc"), device(IRCodeFormat.WINLIRC_RAW)));
        Device shortPronto = device(IRCodeFormat.PRONTO_HEX);
        shortPronto.repeat = 2;
        // Two words are fewer than the four-word Pronto header.
        assertEquals("", IrCodeConverter.convert(button("0000 006D"), shortPronto));
        Device badToggle = device(IRCodeFormat.WINLIRC_RAW_T);
        badToggle.toggleBitStatus = 'x';
        // The status 'x' is neither of the values the toggle alternates between.
        assertEquals("", IrCodeConverter.convert(button("9000 4500|560 560"), badToggle));
        // formats without a conversion, and none at all
        assertEquals("", IrCodeConverter.convert(button("12 34"), device(IRCodeFormat.SHARP_DEC)));
        // A null format also gives the empty string.
        assertEquals("", IrCodeConverter.convert(button("1"), device(null)));
    }
}
