/*
 * Collects all lines of a reader into a list; BufferedReader ends lines at a line feed, a carriage
 * return or both together, and an empty input gives an empty list.
 */
package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class LineReader {

    /**
     * Reads every line, without line terminators, then closes the reader.
     */
    public static List readLines(BufferedReader reader) throws IOException {
        final List lines = new ArrayList();
        String line;

        while ((line = reader.readLine()) != null)
            lines.add(line);

        reader.close();
        return lines;
    }
}
