/*
 * Static helpers that build int, char, byte, double and generic arrays for IR timing lists and
 * byte buffers, mostly through Arrays.copyOf or copyOfRange followed by System.arraycopy.
 */
package app.util;

import java.util.Arrays;

/**
 * Array helpers for timing lists and byte buffers. Every method returns a new array and leaves its
 * arguments unchanged.
 */
public abstract class ArrayUtils {

    /**
     * first followed by second.
     */
    public static int[] concat(int[] first, int[] second) {
        // copyOf pads the result with zeros to the full length, then the second array fills that
        // tail: {1, 2} and {3} give {1, 2, 3}.
        final int[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static char[] concatChars(char[] first, char[] second) {
        final char[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Joins all arrays in order; the result has the component type of first.
     */
    @SafeVarargs
    public static <T> T[] concatAll(T[] first, T[]... rest) {
        // The summed length can overflow int for huge inputs, and Arrays.copyOf then throws
        // NegativeArraySizeException; a null array in rest throws NullPointerException.
        int length = first.length;
        for (T[] array : rest)
            length += array.length;

        final T[] result = Arrays.copyOf(first, length);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Drops the first count elements. The result keeps the component type of array, so a String[]
     * argument gives a String[].
     */
    public static Object[] skip(Object[] array, int count) {
        // A count equal to the length gives an empty array; a larger count throws
        // IllegalArgumentException, and a negative one throws an index exception.
        return Arrays.copyOfRange(array, count, array.length);
    }

    /**
     * The timings from index start on: offset({38029, 341, 170}, 1) gives {341, 170}.
     */
    public static int[] offset(int[] timings, int start) {
        return Arrays.copyOfRange(timings, start, timings.length);
    }

    /**
     * The alternating mark/space durations as sent, in a copy the sender can keep.
     */
    public static int[] toFrame(int[] timings) {
        return Arrays.copyOf(timings, timings.length);
    }

    /**
     * Splits the trimmed text on the separator regex and parses each part as a decimal int, so
     * "38029 8866 -1 " gives {38029, 8866, -1}.
     */
    public static int[] splitInts(String text, String separator) {
        // split drops trailing empty parts but not inner ones. With separator " ", two spaces in a
        // row give an empty part and parseInt throws NumberFormatException; blank text throws as
        // well.
        final String[] parts = text.trim().split(separator);
        final int[] values = new int[parts.length];

        for (int i = 0; i < parts.length; i++)
            values[i] = Integer.parseInt(parts[i]);

        return values;
    }

    /**
     * Two bytes per value, high byte first, so 65535 becomes 0xFF 0xFF and 38029 becomes 0x94
     * 0x8D. Bits above the low 16 are dropped.
     */
    public static byte[] toBytes(int[] values) {
        final byte[] bytes = new byte[values.length * 2];

        for (int i = 0; i < values.length; i++) {
            // The shift puts bits 8 to 15 into the cast byte and the plain cast keeps the low 8
            // bits, so -1 also becomes 0xFF 0xFF.
            bytes[i * 2] = (byte) (values[i] >> 8);
            bytes[i * 2 + 1] = (byte) values[i];
        }
        return bytes;
    }

    public static double[] toDoubles(int[] values) {
        final double[] result = new double[values.length];

        // Every int fits a double exactly, so no value changes.
        for (int i = 0; i < values.length; i++)
            result[i] = values[i];

        return result;
    }

    /**
     * The header bytes (e.g. a WAV file's header) followed by the data bytes.
     */
    public static byte[] withHeader(byte[] header, byte[] data) {
        final byte[] result = Arrays.copyOf(header, header.length + data.length);
        System.arraycopy(data, 0, result, header.length, data.length);
        return result;
    }
}
