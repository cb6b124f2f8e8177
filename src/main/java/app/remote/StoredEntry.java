/*
 * Serializable holder for one code string with its frequency and pause; the constructor takes
 * frequency, code and pause in that order.
 */
package app.remote;

import java.io.Serializable;

public class StoredEntry implements Serializable
 {
    public String code;
    public int frequency;
    public int pause;

    public StoredEntry(final int frequency, final String code, final int pause) {
        this.frequency = frequency;
        this.code = code;
        this.pause = pause;
    }
}
