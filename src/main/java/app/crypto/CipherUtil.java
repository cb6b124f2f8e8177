/*
 * Callers of decrypt and encrypt must handle a null result, since neither method reads its
 * arguments.
 */
package app.crypto;

/**
 * Stands in for the project's hidden-string decoder. It holds no key and no cipher and yields no
 * plain text: every method returns null.
 */
public class CipherUtil {

    public static String decrypt(String key, byte[] data) {
        return null;
    }

    public static byte[] encrypt(String key, String value) {
        return null;
    }
}
