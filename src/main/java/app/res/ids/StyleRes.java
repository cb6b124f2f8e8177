/*
 * A single fixed integer resource identifier, kept as a named constant.
 */
package app.res.ids;

public abstract class StyleRes {
    public static final int stringId = 2131951900;
}
