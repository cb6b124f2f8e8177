/*
 * Cuts text to a given number of code points.
 */
package text;

public abstract class TextTruncator {

    /**
     * Keeps at most max characters, counting a surrogate pair (e.g. an emoji) as one, so a pair is
     * never cut in half. Shorter text is returned as it is.
     */
    public static String truncate(String text, int max) {
        if (text.codePointCount(0, text.length()) <= max)
            return text;

        // offsetByCodePoints turns max code points into a char index: for "a", an emoji and "b"
        // with max 2 it gives 3.
        return text.substring(0, text.offsetByCodePoints(0, max));
    }
}
