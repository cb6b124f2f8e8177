/*
 * Turns a LIRC-style remote definition into a Device with a button grid. parse and parseFile read
 * text into lines and hand them to parseLines, and all three return null when reading or parsing
 * throws. parseLines makes one pass: it ignores lines before "begin remote", collects timings, bit
 * counts and flags from the header, and then builds one button per line of a codes section or one
 * per named timing block of a raw_codes section. Finally it pads the buttons to whole rows of
 * three or four columns and copies everything collected into the Device.
 */
package app.mivator;

import android.graphics.Color;

import app.codec.IrCodeConverter;

import app.util.IrStrings;
import app.util.LineReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

public abstract class WinLircParser {

    /**
     * Matches word as a whole word at the start of the line or between spaces. word itself is not
     * lowercased, so callers pass it in lowercase. A word at the very end of a line, with no space
     * after it, is not found.
     */
    private  static boolean containsWord(String line, String word) {
        return line.toLowerCase(Locale.ENGLISH).startsWith(word + " ") || line.toLowerCase(Locale.ENGLISH).contains(" " + word + " ");
    }

    /**
     * name is only the fallback; a name line in the text replaces it. Reading errors and parse
     * failures both give null.
     */
    public static Device parse(BufferedReader reader, String name) {
        try {
            return parseLines(LineReader.readLines(reader), name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The file name, including any extension such as "tv.conf", becomes the fallback device name.
     */
    public static Device parseFile(File file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            return parse(reader, file.getName());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The flags act as a small state machine: begin_remote turns parsing on, while begin_codes and
     * begin_raw_codes mark the two button sections. Most header keys are read only while
     * begin_codes is false, so button names that contain keywords do not overwrite header values.
     */
    public static Device parseLines(List stringList, String defaultName) {
        try {
            List allButtons = new ArrayList();
            List rawTimings = new ArrayList();
            // NEC1 is the starting format; flags lines and the bit-count test at "begin codes" can
            // replace it.
            IRCodeFormat format = IRCodeFormat.WINLIRC_NEC1;
            int head_space = 0;
            String repeat_mask = "";
            int head_pulse = 0;
            int zero_space = 0;
            int zero_pulse = 0;
            int one_space = 0;
            int one_pulse = 0;
            int pre_bits = 0;
            int bits = 0;
            boolean begin_raw_codes = false;
            boolean begin_remote = false;
            int gap_space = 0;
            int gap_pulse = 0;
            boolean begin_codes = false;
            // Header repetition stays on unless a flags line contains NO_HEAD_REP.
            boolean repeat_header = true;
            String name = "";
            String deviceName = defaultName;
            boolean rawCode = false;

            String preData = "";
            // Stays -1 unless a toggle_bit_mask line or the RC6 rule at the end sets a position.
            int toggle_bit_position = -1;
            Iterator it = stringList.iterator();
        while (it.hasNext()){
                String[] split;
                String str;
                String[] split2;
                // Tabs become spaces, so every later split on spaces and the word checks in
                // containsWord also work on tab-separated files.
                String rawLine = ((String) it.next()).replace("\t", " ");
                // Lines before the first one containing "begin remote" are ignored, and that line
                // itself only sets the flag.
                if (rawLine.contains("begin remote")) {
                    begin_remote = true;
                } else if (begin_remote){
                    // Only a '#' in the very first column marks a comment, because the test runs
                    // before trimming; an indented '#' line goes through the checks below.
                    boolean is_comment = rawLine.startsWith("#");


                    if (!is_comment) {
                        // A line containing "name" outside both code sections sets the device name
                        // to the text after the first "name", e.g. "  name  LG_TV" gives "LG_TV".
                        // This test is separate from the chain below, so the same line is still
                        // examined by it.
                        if (rawLine.toLowerCase().contains("name") && !begin_codes && !begin_raw_codes) {
                            try {
                                rawLine = rawLine.trim();
                                deviceName = rawLine.substring(rawLine.indexOf("name") + "name".length(), rawLine.length()).trim();
                            } catch (Exception e) {
                                // keep the previous device name
                            }
                        }
                        // "_bits" keeps pre_data_bits and post_data_bits out of this branch. The
                        // value is the second token, e.g. "bits 16" adds 16, and repeated bits
                        // lines add up. A missing or non-numeric value throws, and the whole parse
                        // returns null.
                        if (rawLine.toLowerCase().contains("bits") && !rawLine.toLowerCase().contains("_bits") && !begin_codes && !begin_raw_codes) {
                            bits += Integer.parseInt(rawLine.replaceAll(" +", " ").trim().split(" ")[1]);

                        } else {
                            // Flag words are tested in this order and a later match wins.
                            // "RC5|CONST_LENGTH" gives RC5, "RAW_CODES" gives WINLIRC_RAW and a
                            // lone "SPACE_ENC" gives WINLIRC_SPACEENC, while
                            // "SPACE_ENC|CONST_LENGTH" keeps the current format because of the
                            // "|". SHIFT_ENC maps to RC5 only when it is the whole flag text.
                            if (rawLine.toLowerCase().contains("flags") && !begin_codes) {
                                String flags = rawLine.replace("flags", "");
                                if (flags.contains("RC5")) {
                                    format = IRCodeFormat.WINLIRC_RC5;
                                }
                                if (flags.contains("RC6")) {
                                    format = IRCodeFormat.WINLIRC_RC6;
                                }
                                if (flags.contains("RAW_CODES")) {
                                    format = IRCodeFormat.WINLIRC_RAW;
                                }
                                if (flags.contains("SPACE_ENC") && !flags.contains("|")) {
                                    format = IRCodeFormat.WINLIRC_SPACEENC;
                                }
                                if (flags.trim().equals("SHIFT_ENC")) {
                                    format = IRCodeFormat.WINLIRC_RC5;
                                }
                                if (flags.contains("NO_HEAD_REP")) {
                                    repeat_header = false;
                                }

                            } else {
                                // header, one and zero lines take two values, pulse then space,
                                // e.g. "header 9000 4500" sets 9000 and 4500. header is tested on
                                // its own, so a header line also runs through the chain that
                                // follows. A line with fewer than two values throws, and the parse
                                // returns null.
                                if (containsWord(rawLine, "header") && !begin_codes) {
                                    split = rawLine.replaceAll(" +", " ").trim().split(" ");
                                    head_pulse = Integer.parseInt(split[1]);
                                    head_space = Integer.parseInt(split[2]);
                                }
                                if (containsWord(rawLine, "one") && !begin_codes) {
                                    rawLine = rawLine.replaceAll(" +", " ");



                                    split = rawLine.trim().split(" ");

                                    one_pulse = Integer.parseInt(split[1]);
                                    one_space = Integer.parseInt(split[2]);
                                } else {
                                    if (containsWord(rawLine, "zero") && !begin_codes) {
                                        rawLine = rawLine.replaceAll(" +", " ");
                                        split = rawLine.trim().split(" ");



                                        zero_pulse = Integer.parseInt(split[1]);
                                        zero_space = Integer.parseInt(split[2]);
                                    } else {
                                        // ptrail fills the gap pulse and gap fills the gap space,
                                        // each from the second token; containsWord needs "gap" as
                                        // a separate word, so a key such as repeat_gap does not
                                        // match.
                                        if (containsWord(rawLine, "ptrail") && !begin_codes) {
                                            rawLine = rawLine.replaceAll(" +", " ");

                                            gap_pulse = Integer.parseInt(rawLine.trim().split(" ")[1]);
                                        } else {
                                            if (containsWord(rawLine, "gap") && !begin_codes) {
                                                rawLine = rawLine.replaceAll(" +", " ");

                                                gap_space = Integer.parseInt(rawLine.trim().split(" ")[1]);
                                            } else {
                                                // The hex digits after " 0x" go to
                                                // IrCodeConverter.indexOfOne together with the bits
                                                // counted so far, so a bits line must come before
                                                // toggle_bit_mask for the full count to be used. A
                                                // mask without " 0x" throws, and the parse returns
                                                // null.
                                                if (rawLine.toLowerCase().contains("toggle_bit_mask") && !begin_codes) {
                                                    str = rawLine.trim().split(" 0x")[1];

                                                   toggle_bit_position = IrCodeConverter.indexOfOne("0x" + str, bits);

                                                } else {
                                                    // The repeat mask is kept as text, e.g. "repeat_mask
                                                    // 0x1" stores "0x1".
                                                    if (rawLine.toLowerCase().contains("repeat_mask") && !begin_codes) {
                                                        rawLine = rawLine.replaceAll(" +", " ");
                                                        repeat_mask = rawLine.trim().split(" ")[1];
                                                    } else {
                                                        // pre_data is stored with its "0x" and a trailing
                                                        // space and later put in front of every code, e.g.
                                                        // "pre_data 0x20DF" turns code 0x10EF into "0x20DF
                                                        // 0x10EF". A value without " 0x" leaves the prefix
                                                        // unchanged.
                                                        if (rawLine.toLowerCase().contains("pre_data") && !rawLine.toLowerCase().contains("pre_data_bits") && !begin_codes) {
                                                            split = rawLine.trim().split(" 0x");
                                                            if (split.length == 2) {
                                                                preData = "0x" + split[1] + " ";
                                                            }
                                                        } else {
                                                            // pre_data_bits also adds up across lines and counts
                                                            // toward the 32-bit test at "begin codes".
                                                            if (rawLine.toLowerCase().contains("pre_data_bits") && !begin_codes) {
                                                                rawLine = rawLine.replaceAll(" +", " ");
                                                                str = rawLine.trim().split(" ")[1];
                                                                pre_bits = Integer.parseInt(str) + pre_bits;
                                                            } else {
                                                                if (rawLine.toLowerCase().contains("begin codes")) {
                                                                    // A NEC1 remote whose bits plus pre_data_bits is not
                                                                    // 32 becomes WINLIRC_SPACEENC, e.g. 16 + 16 stays
                                                                    // NEC1 while 12 + 0 switches. Bits lines after this
                                                                    // point are ignored, so the counts must be complete
                                                                    // here.
                                                                    if (format == IRCodeFormat.WINLIRC_NEC1 && bits + pre_bits != 32) {
                                                                        format = IRCodeFormat.WINLIRC_SPACEENC;
                                                                    }
                                                                    begin_codes = true;
                                                                } else {
                                                                    if (rawLine.toLowerCase().contains("begin raw_codes")) {
                                                                        begin_raw_codes = true;
                                                                    } else {
                                                                        // In a raw_codes section each name line closes the
                                                                        // previous block: the timings collected since the
                                                                        // last name become a button with that name as its
                                                                        // label, and then this line's second token becomes
                                                                        // the next name. The first name line finds no
                                                                        // timings and only sets the name.
                                                                        if (rawLine.toLowerCase().contains("name") && begin_raw_codes && !begin_codes) {
                                                                            try {
                                                                                if (!rawTimings.isEmpty()) {
                                                                                    DButton button = new DButton();
                                                                                    button.buttonLabel = name;
                                                                                    button.labelSize = 12.0f;
                                                                                    button.infraredCode = IrStrings.join(rawTimings, " ");
                                                                                    button.backgroundColor = Color.DKGRAY;
                                                                                    button.labelColor = Color.WHITE;


                                                                                    allButtons.add(button);
                                                                                    rawCode = false;
                                                                                    rawTimings.clear();
                                                                                    rawCode = false;
                                                                                }
                                                                                name = rawLine.trim().split(" +")[1];
                                                                            } catch (Exception e) {
                                                                                // a malformed name line is skipped
                                                                            }
                                                                        } else {
                                                                            if (begin_codes) {
                                                                                // A line such as "KEY_POWER 0x10EF" gives label
                                                                                // KEY_POWER and code pre_data plus 0x10EF. A
                                                                                // trailing "#  Was:" marker, with exactly two
                                                                                // spaces, replaces the label: "KEY_1 0x8877  #  Was:
                                                                                // 1" is labelled "1", and 7 is the marker's length.
                                                                                String codeLine = rawLine.trim();
                                                                                String label = "";
                                                                                // an optional "#  Was:" comment holds the label to show
                                                                                int trailingComment = codeLine.indexOf("#  Was:");
                                                                                if (trailingComment != -1) {
                                                                                    label = codeLine.substring(trailingComment + 7, codeLine.length()).trim();
                                                                                    codeLine = codeLine.substring(0, trailingComment);
                                                                                }
                                                                                split2 = codeLine.split(" 0x");
                                                                                // Lines that do not split into exactly two parts at
                                                                                // " 0x" add no button; this covers the end codes
                                                                                // line and lines with two hex values.
                                                                                if (split2.length == 2) {
                                                                                    DButton button = new DButton();
                                                                                    if (label.isEmpty()) {
                                                                                        button.buttonLabel = split2[0].trim();
                                                                                    } else {
                                                                                        button.buttonLabel = label;
                                                                                    }
                                                                                    button.labelSize = 12.0f;
                                                                                    button.infraredCode = (preData + "0x" + split2[1]).trim();
                                                                                    button.backgroundColor = Color.DKGRAY;
                                                                                    button.labelColor = Color.WHITE;
                                                                                    allButtons.add(button);
                                                                                }
                                                                            }
                                                                            // Every number on a raw line is appended to the
                                                                            // current block, so one button's timings can span
                                                                            // many lines. The end raw_codes line also passes
                                                                            // through here, and its words are dropped as
                                                                            // non-numeric before the flush below.
                                                                            if (begin_raw_codes) {
                                                                                // Values are split on runs of spaces (tabs are spaces
                                                                                // by now). Any piece that is not a plain integer is
                                                                                // dropped silently.
                                                                                split2 = rawLine.trim().split(" +");
                                                                                if (split2.length >= 1) {
                                                                                    for (String value : split2) {
                                                                                        try {
                                                                                            rawTimings.add(Integer.parseInt(value.trim()));
                                                                                        } catch (Exception e) {
                                                                                            // non-numeric parts are skipped
                                                                                        }
                                                                                    }
                                                                                    rawCode = true;
                                                                                }
                                                                            }
                                                                            // end codes only closes the section, since its
                                                                            // buttons were added line by line.
                                                                            if (rawLine.toLowerCase().contains("end codes")) {
                                                                                begin_codes = false;
                                                                            } else {
                                                                                // end raw_codes flushes the last block under the
                                                                                // last name; no later name line would do that.
                                                                                if (rawLine.toLowerCase().contains("end raw_codes")) {
                                                                                    if (!rawTimings.isEmpty()) {
                                                                                        DButton button = new DButton();
                                                                                        button.buttonLabel = name;
                                                                                        button.labelSize = 12.0f;
                                                                                        button.infraredCode = IrStrings.join(rawTimings, " ");
                                                                                        button.backgroundColor = Color.DKGRAY;
                                                                                        button.labelColor = Color.WHITE;
                                                                                        allButtons.add(button);
                                                                                        rawTimings.clear();
                                                                                        rawCode = false;
                                                                                    }
                                                                                    begin_raw_codes = false;

                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // More than 30 buttons give four columns; 30 or fewer give three.
            int columns = allButtons.size() > 30 ? 4 : 3;
            // fill the last row with empty buttons
            int fillCount = columns - (allButtons.size() % columns);
            if (fillCount != columns) {
                for (int i = 0; i < fillCount; i++) {
                    // Fillers have an empty label and code with the usual colors and size, so
                    // DeviceXmlWriter writes them as ordinary buttons with a one-space code.
                    DButton button = new DButton();
                    button.buttonLabel = "";
                    button.labelSize = 12.0f;
                    button.infraredCode = "";
                    button.backgroundColor = Color.DKGRAY;
                    button.labelColor = Color.WHITE;
                    allButtons.add(button);
                }
            }
            Device device = new Device();
            device.deviceName = deviceName;
            device.buttons = allButtons;
            device.columns = columns;
            device.format = format;
            device.PRE_BITS = pre_bits;
            device.BITS = bits;
            device.ONE_PULSE = one_pulse;
            device.ONE_SPACE = one_space;
            device.ZERO_PULSE = zero_pulse;
            device.ZERO_SPACE = zero_space;
            device.HEADER_PULSE = head_pulse;
            device.HEADER_SPACE = head_space;
            device.GAP_PULSE = gap_pulse;
            device.GAP_SPACE = gap_space;
            device.toggleBitPosition=toggle_bit_position;
            device.repeatheader = repeat_header;
            device.repeatmask = repeat_mask;

            // An RC6 remote with exactly 37 bits gets toggle type "mce" and position 21, replacing
            // any position taken from toggle_bit_mask.
            if (format == IRCodeFormat.WINLIRC_RC6 && bits == 37) {
                device.toggleBitType = "mce";
                device.toggleBitPosition = 21;
            }

            return device;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
