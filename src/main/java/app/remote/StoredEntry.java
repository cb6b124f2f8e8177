package app.remote;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields changes the default stream version.
 */
public class StoredEntry implements Serializable
 {
    public String label;
    public int key;
    public int index;

    public StoredEntry(final int key, final String label, final int index) {
        this.key = key;
        this.label = label;
        this.index = index;
    }
}
