/*
 * String helpers over raw, untyped collections, whose elements are treated as Strings or written
 * out in their string form.
 */
package app.util;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class IrStrings {

    /**
     * The entries that contain text, or start with it when prefixOnly is set, in the order of the
     * given set. An empty text keeps every entry.
     */
    public static Set filter(Set entries, String text, boolean prefixOnly, boolean ignoreCase) {
        final Set result = new LinkedHashSet();
        // Locale.ENGLISH keeps lowercasing the same on every device; for example, "I" becomes "i"
        // even under a Turkish locale.
        final String needle = ignoreCase ? text.toLowerCase(Locale.ENGLISH) : text;

        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            // The set must hold only Strings; any other element throws ClassCastException, and a
            // null one throws NullPointerException.
            final String entry = (String) it.next();
            final String haystack = ignoreCase ? entry.toLowerCase(Locale.ENGLISH) : entry;

            if (prefixOnly ? haystack.startsWith(needle) : haystack.contains(needle))
                result.add(entry);
        }
        return result;
    }

    /**
     * Replaces the single character at index, e.g. replaceAt("0110", 1, "T0") gives "0T010".
     */
    public static String replaceAt(String text, int index, String replacement) {
        // index must be below the length; an index equal to the length throws
        // StringIndexOutOfBoundsException.
        return text.substring(0, index) + replacement + text.substring(index + 1);
    }

    /**
     * The string forms of the items with the separator between them, e.g. [9000, 4500] and " "
     * give "9000 4500"; an empty list gives "".
     */
    public static String join(List items, String separator) {
        final StringBuilder sb = new StringBuilder();

        for (Iterator it = items.iterator(); it.hasNext(); ) {
            // append writes a null item as "null".
            sb.append(it.next());
            if (it.hasNext())
                sb.append(separator);
        }
        return sb.toString();
    }
}
