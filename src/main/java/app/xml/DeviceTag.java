package app.xml;

/**
 * Attributes of the device tag. Each default equals the initial value of the matching Device
 * field in the same boxed type, so DeviceXmlWriter can leave such attributes out and a written
 * file reads back equal.
 */
public enum DeviceTag implements DeviceAttribute {
    MANUFACTURER("manufacturer", Type.TEXT, ""),
    MODEL("model", Type.TEXT, ""),
    FORMAT("format", Type.FORMAT, "PRONTO_HEX"),
    METADATA("metadata", Type.TEXT, null),
    COLUMNS("columns", Type.INTEGER, "4"),
    FREQUENCY("frequency", Type.INTEGER, "38000"),
    PRE_BITS("preBits", Type.INTEGER, "0"),
    BITS("bits", Type.INTEGER, "0"),
    ONE_PULSE("onePulse", Type.INTEGER, "0"),
    ONE_SPACE("oneSpace", Type.INTEGER, "0"),
    ZERO_PULSE("zeroPulse", Type.INTEGER, "0"),
    ZERO_SPACE("zeroSpace", Type.INTEGER, "0"),
    HEADER_PULSE("headerPulse", Type.INTEGER, "0"),
    HEADER_SPACE("headerSpace", Type.INTEGER, "0"),
    GAP_PULSE("gapPulse", Type.INTEGER, "0"),
    GAP_SPACE("gapSpace", Type.INTEGER, "0"),
    REPEAT("repeat", Type.INTEGER, "1"),
    REPEATGAP("repeatGap", Type.INTEGER, "40000"),
    REPEATHEADER("repeatHeader", Type.BOOLEAN, "false"),
    REPEATMASK("repeatMask", Type.TEXT, null),
    ROW_SPLIT("rowSplit", Type.INTEGER, "-1"),
    SCALE_RATIO("scaleRatio", Type.FLOAT, "1"),
    TOGGLE_BIT_MASK("toggleBitMask", Type.TEXT, null),
    TOGGLE_BIT_POSITION("toggleBitPosition", Type.INTEGER, "-1"),
    TOGGLE_BIT_TYPE("toggleBitType", Type.TEXT, "");

    private final String attributeName;
    private final Type type;
    private final String defaultText;

    DeviceTag(String attributeName, Type type, String defaultText) {
        this.attributeName = attributeName;
        this.type = type;
        this.defaultText = defaultText;
    }

    public static String getTagName() {
        return "device";
    }

    @Override
    public Type getType() {
        return type;
    }

    /**
     * Parsed from the default text on each call, so callers get a value of their own.
     */
    @Override
    public Object getDefaultValue() {
        return defaultText == null ? null : XmlAttributes.parse(type, defaultText);
    }

    @Override
    public String toString() {
        return attributeName;
    }
}
