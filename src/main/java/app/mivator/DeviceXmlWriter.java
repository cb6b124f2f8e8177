/*
 * Serializes a Device into an XML string: a root element wrapping one device element, whose
 * attributes hold the name, layout, code format and any timing values that differ from their
 * defaults, followed by one child element per button. toXml drives a single pass through an
 * Android XmlSerializer writing into a StringWriter. It calls writeIfNotDefault for the optional
 * device attributes, isSpacer to choose between a spacer element and a button element, and
 * writeColors for each button. When the raw flag is set, the format attribute becomes WINLIRC_RAW
 * and each non-empty code goes through IrCodeConverter.toDisplayCode. Afterwards the text is split
 * into lines and indented by plain string replacement, and any failure gives null.
 */
package app.mivator;

import android.util.Xml;

import app.codec.IrCodeConverter;

import app.xml.ButtonTag;
import app.xml.DeviceAttribute;
import app.xml.DeviceTag;
import app.xml.MultiTag;

import app.common.ProtocolConstants;

import app.remote.ColorFormatter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

import org.xmlpull.v1.XmlSerializer;

public abstract class DeviceXmlWriter {
    /**
     * Passed as the namespace argument of every startTag, endTag and attribute call, so all
     * elements and attributes share it.
     */
    private static String namespace = "";

    /**
     * Writes attr only when obj differs from the attribute's default by equals, so primitive
     * fields arrive boxed and are compared as wrapper objects. obj must not be null, because
     * obj.equals would throw and toXml would then return null; that is why the metadata call is
     * guarded.
     */
    private static void writeIfNotDefault(XmlSerializer serializer, DeviceAttribute attr, Object obj) throws IOException {
        if (!obj.equals(attr.getDefaultValue())) {
            serializer.attribute(namespace, stringify(attr), stringify(obj));
        }
    }

    private static void writeColors(XmlSerializer serializer, DButton button) throws IOException {
        // Both colors are compared and written as text with any "0x" removed, so the checks below
        // work on bare hex digits.
        String labelColor = ColorFormatter.toHexString(button.labelColor).replace("0x", "");
        String bgColor = ColorFormatter.toHexString(button.backgroundColor).replace("0x", "");
        // Equal label and background colors collapse into one fill attribute, and the two separate
        // attributes are not written.
        if (labelColor.equals(bgColor)) {
            serializer.attribute(namespace, stringify(ButtonTag.FILL_COLOR), bgColor);
            return;
        }
        // FFFFFFFF and FF444444 are the ARGB values of Color.WHITE and Color.DKGRAY, the colors
        // WinLircParser gives its buttons; a color whose text equals them adds no attribute.
        if (!labelColor.equals("FFFFFFFF")) {
            serializer.attribute(namespace, stringify(ButtonTag.LABEL_COLOR), labelColor);
        }
        if (!bgColor.equals("FF444444")) {
            serializer.attribute(namespace, stringify(ButtonTag.BG_COLOR), bgColor);
        }
    }

    /**
     * Returns the finished document, or null when anything throws. shouldUseRawCodes changes both
     * the device's format attribute and the code text of each button.
     */
    public static String toXml(Device device, boolean shouldUseRawCodes) {
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startTag(namespace, ProtocolConstants.ROOT_TAG);
            serializer.startTag(namespace, DeviceTag.getTagName());
            String vendor = "";
            String model = device.deviceName;

            // A name with exactly one " - " splits into manufacturer and model, e.g. "Sony - TV"
            // gives "Sony" and "TV"; "TV" or "A - B - C" leave the manufacturer empty and use the
            // whole name as the model.
            String[] pair = model.split(" - ");
            if (pair.length == 2) {
                vendor = pair[0];
                model = pair[1];
            }
            IRCodeFormat format = device.format;


            // In raw mode the format attribute says WINLIRC_RAW, while the timing attributes below
            // are still written from the device. Network commands and learned LG data have no
            // timings, so they keep their format and their codes as stored.
            IRCodeFormat codeFormat = shouldUseRawCodes && !EnumSet.of(IRCodeFormat.UEI_LG_LEARNED, IRCodeFormat.HTTP_GET,
                    IRCodeFormat.WEBSOCKET, IRCodeFormat.ADB_EVENT, IRCodeFormat.ADB_SENDEVENT).contains(format) ? IRCodeFormat.WINLIRC_RAW : format;

            // Manufacturer, model, columns and format are written for every device; the attributes
            // after them appear only when they differ from their defaults.
            serializer.attribute(namespace, stringify(DeviceTag.MANUFACTURER), vendor);
            serializer.attribute(namespace, stringify(DeviceTag.MODEL), model);
            serializer.attribute(namespace, stringify(DeviceTag.COLUMNS), stringify(device.columns));
            serializer.attribute(namespace, stringify(DeviceTag.FORMAT), stringify(codeFormat));
            writeIfNotDefault(serializer, DeviceTag.TOGGLE_BIT_POSITION, device.toggleBitPosition);
            writeIfNotDefault(serializer, DeviceTag.ONE_PULSE, device.ONE_PULSE);
            writeIfNotDefault(serializer, DeviceTag.ONE_SPACE, device.ONE_SPACE);
            writeIfNotDefault(serializer, DeviceTag.ZERO_PULSE, device.ZERO_PULSE);
            writeIfNotDefault(serializer, DeviceTag.ZERO_SPACE, device.ZERO_SPACE);
            writeIfNotDefault(serializer, DeviceTag.HEADER_PULSE, device.HEADER_PULSE);
            writeIfNotDefault(serializer, DeviceTag.HEADER_SPACE, device.HEADER_SPACE);
            writeIfNotDefault(serializer, DeviceTag.GAP_SPACE, device.GAP_SPACE);
            writeIfNotDefault(serializer, DeviceTag.GAP_PULSE, device.GAP_PULSE);
            writeIfNotDefault(serializer, DeviceTag.BITS, device.BITS);
            writeIfNotDefault(serializer, DeviceTag.PRE_BITS, device.PRE_BITS);
            writeIfNotDefault(serializer, DeviceTag.REPEAT, device.repeat);
            writeIfNotDefault(serializer, DeviceTag.REPEATGAP, device.repeatgap);
            writeIfNotDefault(serializer, DeviceTag.REPEATHEADER, device.repeatheader);
            writeIfNotDefault(serializer, DeviceTag.FREQUENCY, device.frequency);
            writeIfNotDefault(serializer, DeviceTag.ROW_SPLIT, device.rowSplit);
            writeIfNotDefault(serializer, DeviceTag.SCALE_RATIO, device.scaleRatio);
            if (device.metadata != null) {
                writeIfNotDefault(serializer, DeviceTag.METADATA, device.metadata);
            }
            for (DButton button : device.buttons) {
                // A spacer becomes an empty multi element carrying only its span; no label, colors
                // or code are written for it.
                if (isSpacer(button)) {
                    serializer.startTag(namespace, MultiTag.getTagName());
                    serializer.attribute(namespace, stringify(MultiTag.MULTIPLE), stringify(button.span));
                    serializer.endTag(namespace, MultiTag.getTagName());
                } else {
                    serializer.startTag(namespace, ButtonTag.getTagName());
                    String label = button.buttonLabel;
                    char[] labelChars=label.toCharArray();
                    String labelNew="";

                    // a surrogate pair is written as a numeric character reference, the other
                    // characters as they are
                    for (int i = 0; i < labelChars.length; i++) {
                        // The ++i in this branch consumes the low surrogate so the loop does not
                        // copy it again; a high surrogate in the last position has no partner, so
                        // the array access throws and toXml returns null.
                        if(Character.isHighSurrogate(labelChars[i])) {
                            // e.g. U+1F600 becomes "#&#128512;". The serializer escapes the
                            // ampersand to "#&amp;#128512;", and the final replace turns that back
                            // into "&#128512;".
                            labelNew += "#&#" + Integer.toString(Character.toCodePoint(labelChars[i], labelChars[++i])) + ";";
                        } else {
                            labelNew += labelChars[i];
                        }
                    }

                    if(labelNew.isEmpty()) {
                        serializer.attribute(namespace, stringify(ButtonTag.LABEL), label);
                    }else {
                        serializer.attribute(namespace, stringify(ButtonTag.LABEL), labelNew);
                    }

                    // Label size is written for every button, e.g. 12.0f as "12.0"; the attributes
                    // after it appear only when set: span above 1, macro when true, non-null
                    // padding, voice command and bitmap, non-zero bitmap height and positive
                    // repeat.
                    serializer.attribute(namespace, stringify(ButtonTag.LABEL_SIZE), Float.toString(button.labelSize));
                    if (button.span > 1) {
                        serializer.attribute(namespace, stringify(ButtonTag.SPAN), stringify(button.span));
                    }
                    if (button.isMacro) {
                        serializer.attribute(namespace, stringify(ButtonTag.MACRO), stringify(true));
                    }
                    if (button.padding != null) {
                        serializer.attribute(namespace, stringify(ButtonTag.PADDING), joinInts(button.padding));
                    }
                    if (button.voiceCommand != null) {
                        serializer.attribute(namespace, stringify(ButtonTag.VOICE_COMMAND), stringify(button.voiceCommand));
                    }
                    if (button.bitmap != null) {
                        serializer.attribute(namespace, stringify(ButtonTag.BITMAP), stringify(button.bitmap));
                    }
                    if (button.bitmapHeight != 0) {
                        serializer.attribute(namespace, stringify(ButtonTag.BITMAP_HEIGHT), stringify(button.bitmapHeight));
                    }
                    if (button.repeat > 0) {
                        serializer.attribute(namespace, stringify(ButtonTag.REPEAT), stringify(button.repeat));
                    }
                    writeColors(serializer, button);
                    String code = button.infraredCode != null ? button.infraredCode.trim() : "";
                    if (shouldUseRawCodes && !code.isEmpty()) {
                        code = IrCodeConverter.toDisplayCode(button, device);
                    }
                    // An empty code is written as one space, so every button element gets text
                    // content.
                    if (code.isEmpty()) {
                        code = " ";
                    }
                    serializer.text(code);
                    serializer.endTag(namespace, ButtonTag.getTagName());
                }
            }
            serializer.endTag(namespace, DeviceTag.getTagName());
            serializer.endTag(namespace, ProtocolConstants.ROOT_TAG);
            serializer.endDocument();
            // Every "><" gets a line break, device tags are indented by one space, and button and
            // space tags by two. "#&amp;#" from the label loop becomes "&#". E.g. "<r><device
            // a="1"><button>0x1</button></device></r>" becomes five lines, and the button's text
            // stays on its tag's line because it is not between "><".
            return writer.toString().replace("><", ">\n<").replace("<device", " <device").replace("</device", " </device").replace("<button", "  <button").replace("<space", "  <space").replace("#&amp;#","&#");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A spacer is recognized only by both colors being 0 together with a label size of exactly
     * -1.0f; the filler buttons WinLircParser adds have size 12.0f and non-zero colors, so they
     * are written as ordinary buttons.
     */
    private static boolean isSpacer(DButton button) {
        return button.labelColor == 0 && button.backgroundColor == 0 && button.labelSize == -1.0f;
    }

    /**
     * Uses toString, so a null argument throws; toXml null-checks the optional button fields
     * before calling it.
     */
    private static String stringify(Object obj) {
        return obj.toString();
    }

    /**
     * Joins with commas and no spaces, e.g. {5, 10, 5, 10} gives "5,10,5,10"; an empty array gives
     * an empty string.
     */
    private static String joinInts(int[] ints) {
        List strings = new ArrayList();
        for (int i : ints) {
            strings.add(Integer.toString(i));
        }
        Iterator it = strings.iterator();
        StringBuilder sb = new StringBuilder();

        if (it.hasNext()) {
            while (true) {
                sb.append((String) it.next());
                if (!it.hasNext()) {
                    break;
                }
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
