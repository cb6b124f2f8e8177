/*
 * Parses text with a fallback value instead of an exception, and makes deep copies through Java
 * serialization.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class ValueUtils {

    /**
     * Returns fallback when the text is not a number.
     */
    public static float parseFloat(String text, float fallback) {
        try {
            // Float.parseFloat trims surrounding whitespace itself; a null text is not caught and
            // throws NullPointerException.
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Returns fallback when the text is not a decimal int.
     */
    public static int parseInt(String text, int fallback) {
        try {
            // A null text throws from trim, and "12.5" or "0x10" give the fallback.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * A deep copy made by serializing and reading back, so nothing is shared with the original.
     * Returns null when the object graph is not serializable.
     */
    public static Object copy(Object obj) {
        // Any exception, including NotSerializableException and ClassNotFoundException, turns into
        // null; a null obj is written and read back as null.
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();

            final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            final Object copy = in.readObject();
            in.close();

            return copy;
        } catch (Exception e) {
            return null;
        }
    }
}
