/*
 * A single fixed integer resource identifier, kept as a named constant.
 */
package app.res.ids;

public abstract class DimenRes {
    public static final int layoutId = 2131099734;
}
