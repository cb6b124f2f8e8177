package app.xml;

import app.xml.DeviceAttribute.Type;

/**
 * Attributes of the device tag. Each default equals the initial value of the matching Device
 * field in the same boxed type, so DeviceXmlWriter can leave such attributes out and a written
 * file reads back equal.
 */
public abstract class DeviceTag {
    public static final DeviceAttribute MANUFACTURER = new DeviceAttribute("manufacturer", Type.TEXT, "");
    public static final DeviceAttribute MODEL = new DeviceAttribute("model", Type.TEXT, "");
    public static final DeviceAttribute FORMAT = new DeviceAttribute("format", Type.FORMAT, "PRONTO_HEX");
    public static final DeviceAttribute METADATA = new DeviceAttribute("metadata", Type.TEXT, null);
    public static final DeviceAttribute COLUMNS = new DeviceAttribute("columns", Type.INTEGER, "4");
    public static final DeviceAttribute FREQUENCY = new DeviceAttribute("frequency", Type.INTEGER, "38000");
    public static final DeviceAttribute PRE_BITS = new DeviceAttribute("preBits", Type.INTEGER, "0");
    public static final DeviceAttribute BITS = new DeviceAttribute("bits", Type.INTEGER, "0");
    public static final DeviceAttribute ONE_PULSE = new DeviceAttribute("onePulse", Type.INTEGER, "0");
    public static final DeviceAttribute ONE_SPACE = new DeviceAttribute("oneSpace", Type.INTEGER, "0");
    public static final DeviceAttribute ZERO_PULSE = new DeviceAttribute("zeroPulse", Type.INTEGER, "0");
    public static final DeviceAttribute ZERO_SPACE = new DeviceAttribute("zeroSpace", Type.INTEGER, "0");
    public static final DeviceAttribute HEADER_PULSE = new DeviceAttribute("headerPulse", Type.INTEGER, "0");
    public static final DeviceAttribute HEADER_SPACE = new DeviceAttribute("headerSpace", Type.INTEGER, "0");
    public static final DeviceAttribute GAP_PULSE = new DeviceAttribute("gapPulse", Type.INTEGER, "0");
    public static final DeviceAttribute GAP_SPACE = new DeviceAttribute("gapSpace", Type.INTEGER, "0");
    public static final DeviceAttribute REPEAT = new DeviceAttribute("repeat", Type.INTEGER, "1");
    public static final DeviceAttribute REPEATGAP = new DeviceAttribute("repeatGap", Type.INTEGER, "40000");
    public static final DeviceAttribute REPEATHEADER = new DeviceAttribute("repeatHeader", Type.BOOLEAN, "false");
    public static final DeviceAttribute REPEATMASK = new DeviceAttribute("repeatMask", Type.TEXT, null);
    public static final DeviceAttribute ROW_SPLIT = new DeviceAttribute("rowSplit", Type.INTEGER, "-1");
    public static final DeviceAttribute SCALE_RATIO = new DeviceAttribute("scaleRatio", Type.FLOAT, "1");
    public static final DeviceAttribute TOGGLE_BIT_MASK = new DeviceAttribute("toggleBitMask", Type.TEXT, null);
    public static final DeviceAttribute TOGGLE_BIT_POSITION = new DeviceAttribute("toggleBitPosition", Type.INTEGER, "-1");
    public static final DeviceAttribute TOGGLE_BIT_TYPE = new DeviceAttribute("toggleBitType", Type.TEXT, "");

    public static String getTagName() {
        return "device";
    }
}
