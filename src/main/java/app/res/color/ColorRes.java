/*
 * Fixed integer resource identifiers, kept as named constants so callers don't repeat raw numbers.
 */
package app.res.color;

public abstract class ColorRes {
    public static final int colorBackground = 2131099732;
    public static final int colorForeground = 2131099733;
}
