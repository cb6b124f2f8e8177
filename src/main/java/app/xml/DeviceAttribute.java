package app.xml;

/**
 * An attribute of the device file: its name as written (toString), how its text is read, and the
 * value used when it is missing.
 */
public class DeviceAttribute {

    /**
     * How the attribute text is turned into a value by XmlAttributes.
     */
    enum Type {
        /** kept as it is */
        TEXT,
        /** decimal int, e.g. "38000" */
        INTEGER,
        /** e.g. "12.0" */
        FLOAT,
        /** "true" or "false" */
        BOOLEAN,
        /** ARGB hex without prefix, e.g. "FF444444" gives 0xFF444444 */
        COLOR,
        /** an IRCodeFormat constant name, e.g. "PRONTO_HEX" */
        FORMAT,
        /** comma separated ints, e.g. "4,0,4,0" */
        INT_LIST
    }

    private final String attributeName;
    final Type type;
    private final String defaultText;

    DeviceAttribute(String attributeName, Type type, String defaultText) {
        this.attributeName = attributeName;
        this.type = type;
        this.defaultText = defaultText;
    }

    /**
     * Parsed from the default text on each call, so callers get a value of their own, of the same
     * boxed type as a value read from the file (Integer, Float, Boolean, String, IRCodeFormat or
     * int[]), or null.
     */
    public Object getDefaultValue() {
        return defaultText == null ? null : XmlAttributes.parse(type, defaultText);
    }

    @Override
    public String toString() {
        return attributeName;
    }
}
