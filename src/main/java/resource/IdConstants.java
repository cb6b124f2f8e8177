/*
 * Holds one resource id as a public compile-time int constant.
 */
package resource;

public abstract class IdConstants {
    public static final int resourceId = 2131296924;
}
