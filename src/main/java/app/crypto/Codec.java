/*
 * decode ignores its argument, so every caller has to handle a null array.
 */
package app.crypto;

/**
 * Stands in for the project's hidden-string decoder. It decodes nothing and yields no plain
 * text: decode returns null for every input.
 */
public class Codec {

    public static byte[] decode(String data) {
        return null;
    }
}
