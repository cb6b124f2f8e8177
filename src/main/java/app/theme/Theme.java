/*
 * Describes one visual theme as plain public fields with no defaults of their own; an int left
 * unset stays 0, which as a colour is fully transparent black.
 */
package app.theme;

/**
 * Resource ids are style resources; every other int is an ARGB colour. Each subclass sets all
 * fields in its constructor, and name is the value stored in the THEME_SELECTION setting.
 */
public abstract class Theme
 {
    public String name;
    public int themeResId;
    public int mainThemeResId;
    public int dialogTheme;
    public int dialogStyle;
    public int barColor;
    public int statusBarColor;
    public int textColor;
    public int iconColor;
    public int menuIconColor;
    public int backgroundColor;
    public int panelColor;
    public int panelBackgroundColor;
    public int highlightColor;
    public int dividerColor;
    public int drawerBackgroundColor;
    public int drawerDividerColor;
    public int drawerIconColor;
    public int drawerTextColor;
    public int tabIndicatorColor;
}
