/*
 * Turns the number in a macro pause step into milliseconds, leaving the parsing and the fallback
 * rule to ValueUtils.parseInt.
 */
package util;

import app.util.ValueUtils;

public abstract class DelayParser {

    /**
     * Reads a macro pause in milliseconds, the text between the braces of "{500}". Text that is
     * not a decimal int gives fallback.
     */
    public static int parseDelay(String text, int fallback) {
        return ValueUtils.parseInt(text, fallback);
    }
}
