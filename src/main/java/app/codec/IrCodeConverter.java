/*
 * Turns stored infrared button codes in several device formats into Pronto-style hex strings, and
 * turns Pronto strings back into integer timing arrays or readable microsecond lists. A Pronto
 * string here is a run of single-space-separated 4-digit hex words: "0000", a carrier word, two
 * pair-count words, then mark/space pairs counted in carrier cycles. convert picks a branch by
 * device.format. The RC6 and Xiaomi branches first build microsecond timings and then call convert
 * again as WINLIRC_RAW on a new Device. convert reads the passed Device and writes to it: it calls
 * doToggleBit in the toggle branches and sets frequency in the Pronto branch, so the result of a
 * call can depend on the calls before it.
 */
package app.codec;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import app.util.ArrayUtils;
import app.util.IrStrings;
import app.xml.DeviceTag;

public abstract class IrCodeConverter {

    /**
     * Used both as a multiplier and as the dividend that turns a frequency in Hz into a carrier
     * period in microseconds.
     */
    private static double MICROS_PER_SECOND = 1e6;
    /**
     * Pronto frequency factor: a carrier word w means 1e6 / (w × 0.241246) Hz, so 0x6D gives about
     * 38029 Hz and 0x73 about 36045 Hz.
     */
    private static double CARRIER_SCALE = 0.241246;

    /**
     * The cast applies before the division, so this is integer division: at 38000 Hz each value is
     * multiplied by 1000000 / 38000 = 26. The passed array is changed in place and then returned,
     * and a freq of 0 throws ArithmeticException.
     */
    public static int[] scaleTimings(int freq, int[] timings) {
        for (int i = 0; i < timings.length; i++) {
            timings[i] *= (int) MICROS_PER_SECOND / freq;
        }
        return timings;
    }

    /**
     * Long.decode accepts "0x", "#" and a leading-zero octal prefix. The result is left-padded
     * with zeros up to bits and is never cut when it is longer, e.g. "0x5" with 8 gives
     * "00000101".
     */
    private static String toPaddedBinary(String value, int bits) {
        String result = Long.toBinaryString(Long.decode(value));
        while (result.length() < bits) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * Only adds leading zeros and never cuts a longer string, so padHex("6d", 4) is "006D" and
     * padHex("12345", 4) stays "12345".
     */
    public static String padHex(String hex, int target) {
        while (hex.length() < target) {
            hex = "0" + hex;
        }
        return hex.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Gives the position of the highest set bit counted from the left of the padded width, e.g.
     * "0x10" with 8 bits is "00010000", giving 3. A value of zero gives -1.
     */
    public static int indexOfOne(String value, int bits) {
        return toPaddedBinary(value, bits).indexOf('1');
    }

    public static int frequencyOf(String pronto) {
        try {
            // Characters 5 to 8 are the second word of a Pronto string with single spaces, e.g.
            // "0000 006D ..." gives 0x6D = 109.
            int cycles = Integer.decode("0x" + pronto.substring(5, 9));
            // With 109 this is 1e6 / 26.2958 = 38029.7, truncated to 38029.
            return (int) (MICROS_PER_SECOND / (cycles * CARRIER_SCALE));
        } catch (Exception e) {
            // Any parse failure, such as a string shorter than nine characters or non-hex digits,
            // falls back to 38000 Hz.
            return 38000;
        }
    }

    /**
     * Only the first button with a non-blank code decides, and its code is read as Pronto whatever
     * device.format is. With no such button, the DeviceTag default is returned and is cast to
     * Integer.
     */
    public static int detectFrequency(Device device) {
        for (DButton button : device.buttons) {
            if (!button.infraredCode.trim().isEmpty()) {
                return frequencyOf(button.infraredCode);
            }
        }
        return (Integer) DeviceTag.FREQUENCY.getDefaultValue();
    }

    /**
     * convert can flip the device toggle state, so showing a code can change which variant is sent
     * next. Network commands and learned LG data, which convert tags with their format name, have
     * no timings and are shown as stored.
     */
    public static String toDisplayCode(DButton button, Device device) {
        IRCodeFormat format = device.format;
        String code = button.infraredCode.trim();
        // Other formats are converted and then shown as microsecond lists. An empty result, which
        // is how convert reports failure, or a tagged network/LG result falls through to the
        // checks below.
        if (format != IRCodeFormat.PRONTO_HEX && format != IRCodeFormat.WINLIRC_RAW) {
            String converted = convert(button, device);
            if (!converted.isEmpty() && !converted.startsWith(format.name())) {
                return joinTimings(converted, " ", false, true);
            }
        }
        // Pronto codes with two toggle variants split by "|" show only the first variant. This
        // path does not call convert, so displaying it leaves the toggle state alone. WINLIRC_RAW
        // and all fall-through cases return the stored code as it is.
        if (format == IRCodeFormat.PRONTO_HEX && !code.isEmpty()) {
            String[] parts = code.split("\\|");
            return parts.length > 1 ? joinTimings(parts[0], " ", false, true) : joinTimings(code, " ", false, true);
        }
        return code;
    }

    /**
     * Gives the frequency in Hz at index 0, followed by the unscaled carrier-cycle counts.
     */
    public static int[] parseTimings(String pronto) {
        return parseRawTimings(pronto, true, false);
    }

    /**
     * Expects single spaces: a doubled space yields an empty word, and Integer.parseInt throws on
     * it. This method does not catch that exception. Example: "0000 006D 0001 0000 0155 00AA"
     * gives [38029, 341, 170].
     */
    public static int[] parseRawTimings(String pronto, boolean keepFrequency, boolean toMicros) {
        // The first word and the two count words are discarded, so the burst pairs are read
        // without checking the counts.
        List<String> parts = new ArrayList<>(Arrays.asList(pronto.split(" ")));
        parts.remove(0);
        int prontoFrequency = Integer.parseInt(parts.remove(0), 16);
        parts.remove(0);
        parts.remove(0);
        List<Integer> timings = new ArrayList<>();
        for (int i = 0; i < parts.size(); i++) {
            timings.add(i, Integer.parseInt(parts.get(i), 16));
        }
        int frequency = (int) (MICROS_PER_SECOND / (prontoFrequency * CARRIER_SCALE));
        // Index 0 always holds the Hz value whatever the flags are; keepFrequency only decides
        // whether that entry is also scaled.
        timings.add(0, frequency);
        int[] result = new int[timings.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = timings.get(i);
        }
        if (toMicros) {
            for (int i = 0; i < result.length; i++) {
                if (keepFrequency && i == 0) {
                    continue;
                }
                // Integer division again: at 38029 Hz every count is multiplied by 26. When
                // keepFrequency is false, index 0 (the frequency itself) is scaled too.
                result[i] *= 1000000 / frequency;
            }
        }
        return result;
    }

    /**
     * withFrequency decides only whether the Hz value is prepended. toMicros turns carrier
     * cycles into microseconds, e.g. 0x0155 = 341 × 26 = 8866.
     */
    public static String joinTimings(String pronto, String separator, boolean withFrequency, boolean toMicros) {
        List<String> parts = new ArrayList<>(Arrays.asList(pronto.split(" ")));
        parts.remove(0);
        int prontoFrequency = Integer.parseInt(parts.remove(0), 16);
        parts.remove(0);
        parts.remove(0);
        // Each burst word is turned from hex into a decimal string before any scaling, e.g. "00AA"
        // becomes "170".
        for (int i = 0; i < parts.size(); i++) {
            parts.set(i, Integer.toString(Integer.parseInt(parts.get(i), 16)));
        }
        int frequency = (int) (MICROS_PER_SECOND / (prontoFrequency * CARRIER_SCALE));
        if (withFrequency) {
            parts.add(0, Integer.toString(frequency));
        }
        if (toMicros) {
            for (int i = 0; i < parts.size(); i++) {
                if (withFrequency && i == 0) {
                    continue;
                }
                // Here 1e6 / 38029 = 26.29 is truncated to 26, the same factor parseRawTimings
                // gets by integer division.
                parts.set(i, Integer.toString(Integer.parseInt(parts.get(i)) * (int) (MICROS_PER_SECOND / frequency)));
            }
        }
        // Every word is followed by the separator, and only the last character is removed
        // afterwards. With a longer separator, part of it remains at the end. With no words after
        // the header, result is empty and substring throws.
        String result = "";
        for (String part : parts) {
            result += part + separator;
        }
        return result.substring(0, result.length() - 1);
    }

    public static String convert(DButton button, Device device) {
        // Any exception in any branch, including the recursive raw conversions, is turned into an
        // empty string. Formats with no branch also give an empty string.
        try {
            String code = button.infraredCode.trim();
            IRCodeFormat format = device.format;

            // Stored Pronto codes are passed through, apart from choosing a toggle variant and
            // adding repeats.
            if (format == IRCodeFormat.PRONTO_HEX) {
                String[] prontoParts = code.split("\\|");
                String selectedCode;
                if (prontoParts.length > 1) {
                    // Status '0' picks the first variant and any other status picks the second.
                    // doToggleBit is called either way, so the next call can choose a different
                    // variant.
                    if (device.toggleBitStatus == '0') {
                        selectedCode = prontoParts[0];
                        device.doToggleBit();
                    } else {
                        selectedCode = prontoParts[1];
                        device.doToggleBit();
                    }
                } else {
                    selectedCode = code;
                }
                if (device.repeat > 1) {
                    String repeated = selectedCode;
                    for (int i = 0; i < device.repeat - 1; i++) {
                        // Skipping 20 characters drops the four header words and their spaces,
                        // e.g. "0000 006D 0022 0002 ", so each repeat adds only the burst pairs.
                        repeated = repeated + " " + selectedCode.substring(20, selectedCode.length());
                    }
                    selectedCode = repeated;
                }
                // The frequency comes from the whole stored string, which begins with the first
                // variant's header, not from the variant that was chosen.
                device.frequency = frequencyOf(code);
                return selectedCode;
            }

            // Fields may be split by '-' or by a space. Each field is either one byte or a full
            // 16-bit word.
            if (format == IRCodeFormat.YAMAHA_NEC_HEX) {
                String[] fields = code.replace("-", " ").split(" ");
                int source = 0;
                int command = 0;
                if (fields[0].length() == 2) {
                    int value = Integer.decode("0x" + fields[0]);
                    // A one-byte field becomes the byte followed by its complement: 0x7A gives
                    // 0x7A * 256 + 0x85 = 0x7A85. Fields of other lengths leave 0.
                    source = value * 256 + (256 - 1 - value);
                } else if (fields[0].length() == 4) {
                    source = Integer.decode("0x" + fields[0]);
                }
                if (fields[1].length() == 2) {
                    int value = Integer.decode("0x" + fields[1]);
                    command = value * 256 + (256 - 1 - value);
                } else if (fields[1].length() == 4) {
                    command = Integer.decode("0x" + fields[1]);
                }
                // source fills the upper 16 bits and command the lower 16. When source is 0x8000
                // or more, the int is negative, but toBinaryString still returns exactly those 32
                // bits.
                String bits = Integer.toBinaryString(source * 256 * 256 + command);
                if (bits.length() < 32) {
                    // Pads shorter strings on the left to exactly 32 characters.
                    bits = "00000000000000000000000000000000".substring(0, 32 - bits.length()) + bits;
                }
                // Carrier word 0x6D. The first count 0x22 = 34 pairs is the leader, 32 data pairs
                // and the 0015 05ED stop pair. The second count 0002 covers the two pairs appended
                // at the end.
                String result = "0000 006D 0022 0002 0155 00AA ";
                // Each byte is sent least significant bit first because of charAt(7 - bit). A '0'
                // is a short space 0x15 and a '1' a long space 0x40 after a 0x15 mark.
                for (int i = 0; i < 4; i++) {
                    String byteValue = bits.substring(i * 8, (i + 1) * 8);
                    for (int bit = 0; bit < 8; bit++) {
                        result = (byteValue.charAt(7 - bit) == '0') ? result + "0015 0015 " : result + "0015 0040 ";
                    }
                }
                return (result + "0015 05ED 0155 0055 0015 0E47 ").trim();
            }

            // Needs two hex fields: a lead value padded to PRE_BITS bits and a code padded to BITS
            // bits.
            if (format == IRCodeFormat.PWM_HEX) {
                String[] hexFields = code.split(" ");
                String leadHex = hexFields[0];
                String codeHex = hexFields[1];
                String leadBin = toPaddedBinary(leadHex, device.PRE_BITS);
                String codeBin = toPaddedBinary(codeHex, device.BITS);
                String bitFrame = leadBin + codeBin;
                // Digits are first swapped for X and Y because the pair strings themselves contain
                // 0 and 1. Replacing the digits directly would rewrite pairs that were already
                // inserted.
                String convertedCode = bitFrame.replace("0", "X").replace("1", "Y").replace("X", "0016 0016 ").replace("Y", "0016 0041 ");
                // The pair count is the number of bits plus the leader and stop pairs, e.g. 32
                // bits gives 34 = "0022". padHex makes toHexString's lowercase output uppercase.
                return ("0000 006C " + padHex(Integer.toHexString(bitFrame.length() + 2), 4) + " 0002 015B 00AD " + convertedCode + "0016 05F7 015B 0057 0016 0E6C ").trim();
            }

            if (format == IRCodeFormat.WINLIRC_NEC1) {
                String[] hexFields = code.split(" ");
                String headerWord;
                String codeHex;
                // One field gives 16 bits, so the count is 0x12 = 18 pairs. Two fields give 32
                // bits and 0x22 = 34 pairs. Either way the frame starts with the first field.
                if (hexFields.length > 1) {
                    headerWord = " 0022 ";
                    codeHex = hexFields[0];
                } else {
                    headerWord = " 0012 ";
                    codeHex = hexFields[0];
                }
                String leadBin = toPaddedBinary(codeHex, 16);
                String codeBin = hexFields.length > 1 ? toPaddedBinary(hexFields[1], 16) : "";
                String bitFrame = leadBin + codeBin;
                String convertedCode = bitFrame.replace("0", "X").replace("1", "Y").replace("X", "0016 0016 ").replace("Y", "0016 0041 ");
                String trailer = "015B 0057 0016 0E6C";
                // The larger of the device and button repeat counts decides how many extra repeat
                // pairs are added, e.g. 3 adds two more copies of the four-word trailer.
                if (device.repeat > 1 || button.repeat > 1) {
                    int max = Math.max(device.repeat, button.repeat);
                    for (int i = 0; i < max - 1; i++) {
                        trailer = trailer + " 015B 0057 0016 0E6C";
                    }
                }
                return ("0000 006C" + headerWord + "0002 015B 00AD " + convertedCode + "0016 05F7 " + trailer).trim();
            }

            // Both fields are required; a single field throws, and convert then returns an empty
            // string.
            if (format == IRCodeFormat.WINLIRC_NECx1) {
                String[] hexFields = code.split(" ");
                String firstCodeHex = hexFields[0];
                String secondCodeHex = hexFields[1];
                String firstCode = toPaddedBinary(firstCodeHex, 16);
                String secondCode = toPaddedBinary(secondCodeHex, 16);
                String bitFrame = firstCode + secondCode;
                String convertedCode = bitFrame.replace("0", "X").replace("1", "Y").replace("X", "0016 0016 ").replace("Y", "0016 0041 ");
                // The count 0x22 = 34 is the 00A9 00A8 leader, 32 data pairs and the 0015 0702
                // pair. 0003 counts the three pairs that follow them. The carrier word is
                // lowercase here because it does not pass through padHex.
                return ("0000 006d 0022 0003 00A9 00A8 " + convertedCode + "0015 0702 00A9 00A8 0015 0015 0015 0E6E ").trim();
            }

            // Builds a biphase pattern at about 36 kHz from a bit string that begins with an added
            // 1 bit.
            if (format == IRCodeFormat.WINLIRC_RC5) {
                // period of a 36 kHz carrier in microseconds
                double timeUnit = 2.777777777777778e-05 * MICROS_PER_SECOND;
                String[] parts = code.trim().split(" ");
                int leadBits = device.PRE_BITS;
                int dataBits = device.BITS;
                // With a single field, that field is padded to BITS bits; with two fields, the
                // first is padded to PRE_BITS and the second, added below, to BITS.
                String firstBits = "1" + toPaddedBinary(parts[0], parts.length < 2 ? dataBits : leadBits);
                char[] bits = firstBits.toCharArray();
                if (parts.length == 2) {
                    dataBits = device.BITS;
                    char[] secondBits = toPaddedBinary(parts[1], dataBits).toCharArray();
                    bits = ArrayUtils.concatChars(bits, secondBits);
                }
                // toggleBitPosition counts from the added leading bit, and -1 turns toggling off.
                // The current status character is written into that bit before doToggleBit is
                // called.
                if (device.toggleBitPosition != -1) {
                    bits[device.toggleBitPosition] = device.toggleBitStatus;
                    device.doToggleBit();
                }
                // Each bit becomes two half-bits, '0' as mark then space "#_" and '1' as space
                // then mark "_#". Characters other than 0 and 1 add nothing.
                String bitString = "";
                for (char bit : bits) {
                    if (bit == '0') {
                        bitString += "#_";
                    }
                    if (bit == '1') {
                        bitString += "_#";
                    }
                }
                // Leading spaces are removed so the first pair starts with a mark.
                while (bitString.startsWith("_")) {
                    bitString = bitString.substring(1, bitString.length());
                }
                char[] rc5Bits = bitString.toCharArray();
                // Runs are summed in decimal steps of 20, but padHex writes that decimal text into
                // a hex word. So 20 becomes "0020" = 0x20 = 32 cycles and 40 becomes "0040" = 64
                // cycles.
                int currentWhite = 0;
                int currentBlack = 0;
                String pulses = "";
                for (char bit : rc5Bits) {
                    // A pair is written when a mark starts after a space. Example: bits "11"
                    // become "_#_#", then "#_#", which gives the pair " 0020 0020" and a final
                    // mark of 0020.
                    if (currentWhite != 0 && bit == '#') {
                        pulses = pulses + " " + padHex(Integer.toString(currentBlack), 4) + " " + padHex(Integer.toString(currentWhite), 4);
                        currentWhite = 0;
                        currentBlack = 0;
                    }
                    if (bit == '#') {
                        currentBlack += 20;
                    }
                    if (bit == '_') {
                        currentWhite += 20;
                    }
                }
                // The last mark has no space that follows it in the bit pattern, so a fixed 0CE0
                // space closes the frame.
                String frame = pulses + " " + padHex(Integer.toString(currentBlack), 4) + " 0CE0";
                String repeatCode = "";
                // Each extra copy is preceded by the pair 0001 plus repeatgap divided by the 27.78
                // µs unit and rounded.
                if (device.repeat > 1) {
                    double repeatGap = device.repeatgap;
                    for (int i = 0; i < device.repeat - 1; i++) {
                        repeatCode = repeatCode + " 0001 " + padHex(Long.toHexString(Math.round(repeatGap / timeUnit)), 4) + " " + frame.trim();
                    }
                }
                // 0x73 is the 36 kHz carrier word. Both count words are 0000 whatever the number
                // of pairs.
                return ("0000 0073 0000 0000" + frame + " " + repeatCode.trim()).trim();
            }

            // Builds microsecond timings for a biphase frame with a 2663/888 leader and 444 µs
            // half-bits, then converts them as raw timings.
            if (format == IRCodeFormat.WINLIRC_RC6) {
                String[] parts = code.split(" ");
                String allBits;
                if (parts.length == 2) {
                    String leadBits = toPaddedBinary(parts[0], device.PRE_BITS);
                    String dataBits = toPaddedBinary(parts[1], device.BITS);
                    allBits = leadBits + dataBits;
                } else {
                    allBits = toPaddedBinary(parts[0], device.BITS);
                }
                // Swaps every 1 and 0 through the temporary X.
                allBits = allBits.replace("1", "X").replace("0", "1").replace("X", "0");
                // The toggle bit is marked with T and the current status, so the replace below can
                // give it double-width shapes.
                if (device.toggleBitPosition != -1) {
                    allBits = IrStrings.replaceAt(allBits, device.toggleBitPosition, "T" + device.toggleBitStatus);
                    device.doToggleBit();
                }
                // A GAP_SPACE of 0 is replaced by 2663.
                int gapMicros = device.GAP_SPACE == 0 ? 2663 : device.GAP_SPACE;
                String zeroShape = "__##";
                String oneShape = "##__";
                // In "mce" mode the character at index 4 is given the double-width shape that
                // matches its bit, and the toggle shapes go back to single width.
                if (device.toggleBitType != null && device.toggleBitType.equals("mce")) {
                    if (allBits.charAt(4) != '0') {
                        zeroShape = oneShape;
                    }
                    allBits = IrStrings.replaceAt(allBits, 4, "4").replace("4", zeroShape);
                    zeroShape = "_#";
                    oneShape = "#_";
                }
                // "T0" and "T1" must be replaced before the plain digits; otherwise the digit
                // after T would be turned into a single-width shape.
                allBits = allBits.replace("T0", zeroShape).replace("T1", oneShape).replace("0", "_#").replace("1", "#_");
                // Every run of equal half-bit characters becomes one duration of 444 µs per
                // character, e.g. "#__#" gives 444, 888, 444.
                List<Integer> timings = new ArrayList<>();
                timings.add(2663);
                timings.add(888);
                char previous = allBits.charAt(0);
                int run = 0;
                // run starts at 0, so the first character only sets run to 444. A duration is
                // stored only when the character changes.
                for (char current : allBits.toCharArray()) {
                    if (current != previous) {
                        timings.add(run);
                        previous = current;
                        run = 444;
                    } else {
                        run += 444;
                    }
                }
                // The final run has no change after it, so it is added here.
                if (run != 0) {
                    timings.add(run);
                }
                // An odd count ends on a mark, so the gap is added as a new space. An even count
                // ends on a space, so the gap is added to that space.
                if (timings.size() % 2 != 0) {
                    timings.add(gapMicros);
                } else {
                    int lastIndex = timings.size() - 1;
                    timings.set(lastIndex, timings.get(lastIndex) + gapMicros);
                }
                // The repeat frame is everything after the two leader entries. repeatheader
                // decides whether each copy gets the leader again.
                List<Integer> frame = new ArrayList<>();
                frame.addAll(timings.subList(2, timings.size()));
                if (device.repeat > 1) {
                    for (int i = 0; i < device.repeat - 1; i++) {
                        if (device.repeatheader) {
                            timings.add(2663);
                            timings.add(888);
                        }
                        timings.addAll(frame);
                    }
                }
                // The new Device gets only the format and frequency. The repeat copies are already
                // contained in the timings.
                Device rawDevice = new Device();
                DButton rawButton = new DButton();
                rawButton.infraredCode = IrStrings.join(timings, " ");
                rawButton.repeat = button.repeat;
                rawDevice.format = IRCodeFormat.WINLIRC_RAW;
                rawDevice.frequency = device.frequency;
                return convert(rawButton, rawDevice);
            }

            // Takes an 8-bit command and an 8-bit check value and adds a 4-bit XOR checksum.
            if (format == IRCodeFormat.XIAOMI_IR) {
                String[] parts = code.trim().split(" ");
                String command = toPaddedBinary(parts[0], 8);
                String check = toPaddedBinary(parts[1], 8);
                BigInteger commandHigh = new BigInteger(command.substring(0, 4), 2);
                BigInteger commandLow = new BigInteger(command.substring(4, 8), 2);
                BigInteger checkHigh = new BigInteger(check.substring(0, 4), 2);
                BigInteger checkLow = new BigInteger(check.substring(4, 8), 2);
                String padding = "0000";
                // The checksum XORs all four nibbles, e.g. command 0x12 and check 0x34 give
                // 1^2^3^4 = 4, "100".
                String checksum = commandHigh.xor(commandLow).xor(checkHigh).xor(checkLow).toString(2);
                // Pads the checksum to 4 bits ("0100"), giving a 20-bit frame.
                String frame = command + check + (padding + checksum).substring(checksum.length());
                String convertedCode = "1000 580 ";
                // Puts a space after every two bits except the last pair, giving ten 2-bit
                // symbols.
                String pairs = frame.replaceAll("..(?!$)", "$0 ");
                // The letters stop the digits 0 and 1 inside the inserted durations, such as 1160,
                // from being matched again.
                pairs = pairs.replaceAll("0", "O").replaceAll("1", "I");
                // Each symbol is a 580 µs mark and a space of 580, 870, 1160 or 1450 µs for 00,
                // 01, 10 and 11, in steps of 290. The frame has a 1000/580 leader and a 580/16240
                // tail.
                convertedCode = convertedCode + pairs.replaceAll("IO", "580 1160").replaceAll("OO", "580 580").replaceAll("OI", "580 870").replaceAll("II", "580 1450") + " 580 16240";
                Device rawDevice = new Device();
                DButton rawButton = new DButton();
                rawButton.infraredCode = convertedCode;
                rawButton.repeat = button.repeat;
                rawDevice.format = IRCodeFormat.WINLIRC_RAW;
                rawDevice.frequency = device.frequency;
                return convert(rawButton, rawDevice);
            }

            // Expects a space-separated list of microsecond durations that starts with a mark.
            if (format == IRCodeFormat.WINLIRC_RAW) {
                String[] timings = code.trim().split(" ");
                String prontoResult = "";
                int carrier = device.frequency;
                double carrierPeriod = 1;
                carrierPeriod /= carrier;
                // One carrier period in microseconds, e.g. 26.3158 at 38000 Hz. All durations are
                // divided by this value.
                double timeUnitMicros = carrierPeriod * MICROS_PER_SECOND;
                if (device.repeat > 1) {
                    String[] repeatPart = timings;
                    // Without repeatheader, each copy skips the first mark/space pair. Every copy
                    // is preceded by repeatgap as its own entry.
                    if (!device.repeatheader) {
                        repeatPart = (String[]) ArrayUtils.skip(timings, 2);
                    }
                    for (int i = 0; i < device.repeat - 1; i++) {
                        timings = ArrayUtils.concatAll(timings, new String[]{Integer.toString(device.repeatgap)}, repeatPart);
                    }
                }
                int units = 0;
                for (String timing : timings) {
                    // Example at 38000 Hz: 9000 / 26.3158 = 342.0, so it becomes 0x156, "0156".
                    prontoResult = prontoResult + padHex(Long.toHexString(Math.round(Double.parseDouble(timing) / timeUnitMicros)), 4) + " ";
                    units++;
                }
                // Pronto needs whole pairs, so an odd count gets a zero space. The second count
                // word is the number of pairs, and the result ends with a space.
                if (units % 2 != 0) {
                    prontoResult = prontoResult + "0000 ";
                    units++;
                }
                // The frequency word declares the carrier the counts were made with: 1e6 / (word ×
                // 0.241246) Hz, e.g. 0x6D = 109 at 38000 Hz.
                return "0000 " + padHex(Long.toHexString(Math.round(timeUnitMicros / CARRIER_SCALE)), 4) + " 0000 " + padHex(Integer.toHexString(units / 2), 4) + " " + prontoResult;
            }

            // The stored string holds two variants split by "|". Status '0' uses the first and '1'
            // the second.
            if (format == IRCodeFormat.WINLIRC_RAW_T) {
                String[] parts;
                String[] variants = code.split("\\|");
                // Any other status leaves parts null, and the loop's exception is turned into an
                // empty result.
                if (device.toggleBitStatus == '0') {
                    parts = variants[0].trim().split(" ");
                } else {
                    parts = null;
                }
                if (device.toggleBitStatus == '1') {
                    parts = variants[1].trim().split(" ");
                }
                // doToggleBit is called whichever variant was used. Durations are always divided
                // by the fixed 36 kHz period, whatever device.frequency is.
                device.doToggleBit();
                String prontoResult = "";
                int units = 0;
                // period of a 36 kHz carrier in microseconds
                double timeUnitMicros = 2.777777777777778e-05 * MICROS_PER_SECOND;
                for (String timing : parts) {
                    prontoResult = prontoResult + padHex(Long.toHexString(Math.round(Double.parseDouble(timing) / timeUnitMicros)), 4) + " ";
                    units++;
                }
                if (units % 2 != 0) {
                    prontoResult = prontoResult + "0000 ";
                    units++;
                }
                // declared as that 36 kHz carrier: 0x73 = 115
                return "0000 " + padHex(Long.toHexString(Math.round(timeUnitMicros / CARRIER_SCALE)), 4) + " 0000 " + padHex(Integer.toHexString(units / 2), 4) + " " + prontoResult;
            }

            // Encodes each bit as a configured mark/space pair, with optional header, trailer and
            // repeats. The variant is chosen and doToggleBit is called as in the Pronto branch.
            if (format == IRCodeFormat.WINLIRC_SPACEENC) {
                String[] variantFields = code.split("\\|");
                String selectedVariant;
                if (variantFields.length > 1) {
                    if (device.toggleBitStatus == '0') {
                        selectedVariant = variantFields[0];
                        device.doToggleBit();
                    } else {
                        selectedVariant = variantFields[1];
                        device.doToggleBit();
                    }
                } else {
                    selectedVariant = code;
                }
                String[] parts = selectedVariant.trim().split(" ");
                // The first field is always padded to PRE_BITS bits, even when it is the only
                // field.
                String prefixBits = toPaddedBinary(parts[0], device.PRE_BITS);
                String commandBits = "";
                if (parts.length == 2) {
                    commandBits = toPaddedBinary(parts[1], device.BITS);
                }
                int frequency = device.frequency;
                double carrierPeriod = 1;
                carrierPeriod /= frequency;
                double timeUnitMicros = carrierPeriod * MICROS_PER_SECOND;
                String header = "";
                if (device.HEADER_PULSE > 0) {
                    header = padHex(Long.toHexString(Math.round(device.HEADER_PULSE / timeUnitMicros)), 4);
                }
                String headerGap = "";
                if (device.HEADER_SPACE > 0) {
                    headerGap = " " + padHex(Long.toHexString(Math.round(device.HEADER_SPACE / timeUnitMicros)), 4) + " ";
                }
                String trailerPulse = "";
                if (device.GAP_PULSE > 0) {
                    trailerPulse = padHex(Long.toHexString(Math.round(device.GAP_PULSE / timeUnitMicros)), 4);
                }
                // A trailer mark that rounds to zero becomes 0001. This check only applies when
                // GAP_PULSE is above 0; otherwise the trailer mark is empty.
                if (trailerPulse.equals("0000")) {
                    trailerPulse = "0001";
                }
                String trailerSpace = "";
                if (device.GAP_SPACE > 0) {
                    trailerSpace = " " + padHex(Long.toHexString(Math.round(device.GAP_SPACE / timeUnitMicros)), 4) + " ";
                }
                // Example at 38000 Hz: 560 µs gives 21.28, written as "0015", and 1690 µs gives
                // 64.22, written as "0040".
                double oneMark = device.ONE_PULSE / timeUnitMicros;
                double oneGap = device.ONE_SPACE / timeUnitMicros;
                String onePattern = padHex(Long.toHexString(Math.round(oneMark)), 4) + " " + padHex(Long.toHexString(Math.round(oneGap)), 4) + " ";
                double zeroMark = device.ZERO_PULSE / timeUnitMicros;
                double zeroGap = device.ZERO_SPACE / timeUnitMicros;
                String zeroPattern = padHex(Long.toHexString(Math.round(zeroMark)), 4) + " " + padHex(Long.toHexString(Math.round(zeroGap)), 4) + " ";
                // The fourth header word is taken from BITS, plus one when there is no header
                // pulse or header space.
                String bitCountHex = Integer.toHexString(device.BITS);
                if (header.isEmpty() && headerGap.isEmpty()) {
                    bitCountHex = Integer.toHexString(device.BITS + 1);
                }
                String bitCount = padHex(bitCountHex, 4);
                if (!commandBits.isEmpty()) {
                    commandBits = commandBits.replace("0", "X").replace("1", "Y").replace("X", zeroPattern).replace("Y", onePattern);
                }
                // The zero and one patterns each end with a space, so the pairs join without extra
                // separators.
                String frame = prefixBits.replace("0", "X").replace("1", "Y").replace("X", zeroPattern).replace("Y", onePattern) + commandBits;
                StringBuilder repeatSection = new StringBuilder();
                repeatSection.append(frame);
                if (device.repeat > 1) {
                    for (int i = 0; i < device.repeat - 1; i++) {
                        repeatSection.append(trailerPulse);
                        repeatSection.append(trailerSpace);
                        if (device.repeatheader) {
                            repeatSection.append(header);
                            repeatSection.append(headerGap);
                        }
                        // With a repeatmask, copies at even i use the first field XORed with the
                        // mask and padded to BITS bits; the copies between them repeat the plain
                        // frame.
                        if (device.repeatmask != null && !device.repeatmask.isEmpty() && i % 2 == 0) {
                            repeatSection.append(toPaddedBinary("0x" + Integer.toHexString(Integer.decode(parts[0]) ^ Integer.decode(device.repeatmask)), device.BITS)
                                    .replace("0", "X").replace("1", "Y").replace("X", zeroPattern).replace("Y", onePattern) + commandBits);
                        } else {
                            repeatSection.append(frame);
                        }
                    }
                }
                // Header and header space appear once, before the frame. A trailer follows the
                // frame and every repeat copy.
                return "0000 " + padHex(Long.toHexString(Math.round(timeUnitMicros / CARRIER_SCALE)), 4) + " 0000 " + bitCount + " " + header + headerGap + repeatSection.toString() + trailerPulse + trailerSpace;
            }

            // Joins the second and third fields and adds two zero bits. The frame is sent once
            // with these bits and once with them inverted, and the first field is placed in front
            // each time.
            if (format == IRCodeFormat.DENON_BINARY) {
                String[] parts = code.split(" ");
                String b1 = parts[1] + parts[2] + "00";
                // Swaps 1 and 0 through the temporary A.
                String b2 = b1.replace("1", "A").replace("0", "1").replace("A", "0");
                String b1b = parts[0] + b1;
                String b2b = parts[0] + b2;
                // Here a '1' is the long 000A 0046 pair and a '0' the short 000A 001E pair. Each
                // frame ends with the 000A 0677 pair.
                String b1c = b1b.replace("1", "X").replace("0", "Y").replace("X", "000A 0046 ").replace("Y", "000A 001E ");
                String b2c = b2b.replace("1", "X").replace("0", "Y").replace("X", "000A 0046 ").replace("Y", "000A 001E ");
                return "0000 006D 0000 0020 " + b1c + "000A 0677 " + b2c + "000A 0677 ";
            }

            // All spaces are removed, so the bits may be grouped in any way. Each bit is a 0010
            // mark with a 0010 or 0030 space, between a 0080 0040 leader and a 0010 0ACE tail.
            if (format == IRCodeFormat.DENON_K_BINARY) {
                String converted = code.trim().replace(" ", "").replace("0", "X").replace("1", "Y").replace("X", "0010 0010 ").replace("Y", "0010 0030 ");
                return "0000 0070 0000 0032 0080 0040 " + converted + "0010 0ACE";
            }

            // Tagged results start with the format name, so toDisplayCode shows the stored code
            // instead of trying to parse them as timings.
            if (format == IRCodeFormat.UEI_LG_LEARNED) {
                return "UEI_LG_LEARNED:" + code;
            }

            // HTTP_GET has no separator between the tag and the code. The other three tags use ';'
            // and add device.metadata.
            if (format == IRCodeFormat.HTTP_GET) {
                return IRCodeFormat.HTTP_GET.name() + code;
            }

            if (format == IRCodeFormat.WEBSOCKET) {
                return IRCodeFormat.WEBSOCKET.name() + ";" + code + ";" + device.metadata;
            }

            if (format == IRCodeFormat.ADB_EVENT) {
                return IRCodeFormat.ADB_EVENT.name() + ";" + code + ";" + device.metadata;
            }

            if (format == IRCodeFormat.ADB_SENDEVENT) {
                return IRCodeFormat.ADB_SENDEVENT.name() + ";" + code + ";" + device.metadata;
            }

            // Any format without a branch here gives an empty string, the same result as a failed
            // conversion.
            return "";
        } catch (Exception e) {
            return "";
        }
    }
}
