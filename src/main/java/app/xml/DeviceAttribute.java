package app.xml;

/**
 * An attribute of the device file. toString gives the attribute name as written in the file.
 */
public interface DeviceAttribute {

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

    Type getType();

    /**
     * The value used when the attribute is missing, of the same boxed type as a value read from
     * the file (Integer, Float, Boolean, String, IRCodeFormat or int[]), or null.
     */
    Object getDefaultValue();
}
