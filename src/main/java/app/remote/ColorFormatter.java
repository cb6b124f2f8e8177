/*
 * Formats a packed ARGB int as eight uppercase hex digits in alpha, red, green, blue order,
 * padding each channel to two digits. For example, 0x0A00FF30 gives 0A, 00, FF and 30, so the
 * result is "0A00FF30".
 */
package app.remote;

public abstract class ColorFormatter
 {
    private static int alphaOf(final int color) {
        // The mask drops the sign bits that >> copies in for colors whose alpha is 0x80 or higher.
        return color >> 24 & 0xFF;
    }

    public static String toHexString(final int color) {
        return (toHexByte(alphaOf(color)) + toHexByte(redOf(color)) + toHexByte(greenOf(color)) + toHexByte(blueOf(color))).toUpperCase();
    }

    private static int blueOf(final int color) {
        return color & 0xFF;
    }

    private static int greenOf(final int color) {
        return color >> 8 & 0xFF;
    }

    private static int redOf(final int color) {
        return color >> 16 & 0xFF;
    }

    private static String toHexByte(final int value) {
        String str = Integer.toHexString(value);
        if (str.length() == 1) {
            str = '0' + str;
        }
        return str;
    }
}
