/*
 * Pairs a display name with a value. toString returns the name and equals compares names only, so
 * options with the same name but different values are equal.
 */
package app.remote;

public class Option
 {
    private String name;
    private String value;

    public Option(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(final Object o) {
        return this.name.equals(((Option)o).name);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
