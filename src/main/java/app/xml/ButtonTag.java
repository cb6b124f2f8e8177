package app.xml;

/**
 * Attributes of the button tag. The IR code is the tag's text. A label size of -1 means the size
 * is worked out from the label.
 */
public enum ButtonTag implements DeviceAttribute {
    LABEL("label", Type.TEXT, null),
    LABEL_COLOR("labelColor", Type.COLOR, "FFFFFFFF"),
    BG_COLOR("bgColor", Type.COLOR, "FF444444"),
    // A fill color other than 0 sets both label and background color.
    FILL_COLOR("fillColor", Type.COLOR, "0"),
    LABEL_SIZE("labelSize", Type.FLOAT, "-1"),
    REPEAT("repeat", Type.INTEGER, "0"),
    SPAN("span", Type.INTEGER, "1"),
    MACRO("macro", Type.BOOLEAN, "false"),
    PADDING("padding", Type.INT_LIST, null),
    BITMAP("bitmap", Type.TEXT, null),
    BITMAP_HEIGHT("bitmapHeight", Type.INTEGER, "0"),
    VOICE_COMMAND("voiceCommand", Type.TEXT, null);

    private final String attributeName;
    private final Type type;
    private final String defaultText;

    ButtonTag(String attributeName, Type type, String defaultText) {
        this.attributeName = attributeName;
        this.type = type;
        this.defaultText = defaultText;
    }

    public static String getTagName() {
        return "button";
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
