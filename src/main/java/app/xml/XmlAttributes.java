package app.xml;

import net.lorronix.android.irplus.entities.IRCodeFormat;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads typed attribute values of the current start tag.
 */
public abstract class XmlAttributes {

    /**
     * Returns the attribute's default when the current tag lacks it. Text that does not fit the
     * attribute's type throws (NumberFormatException, IllegalArgumentException).
     */
    public static Object read(XmlPullParser parser, DeviceAttribute attr) {
        final String text = parser.getAttributeValue(null, attr.toString());

        if (text == null)
            return attr.getDefaultValue();

        return parse(attr.type, text);
    }

    /**
     * Turns attribute text into a value. Colors are read as unsigned hex, so "FF444444" gives the
     * negative int 0xFF444444.
     */
    static Object parse(DeviceAttribute.Type type, String text) {
        switch (type) {
            case INTEGER:
                return Integer.parseInt(text.trim());
            case FLOAT:
                return Float.parseFloat(text.trim());
            case BOOLEAN:
                return Boolean.parseBoolean(text.trim());
            case COLOR:
                return (int) Long.parseLong(text.trim(), 16);
            case FORMAT:
                return IRCodeFormat.valueOf(text.trim());
            case INT_LIST: {
                final String[] parts = text.split(",");
                final int[] values = new int[parts.length];

                for (int i = 0; i < parts.length; i++)
                    values[i] = Integer.parseInt(parts[i].trim());

                return values;
            }
            default:
                return text;
        }
    }
}
