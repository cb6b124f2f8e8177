/*
 * Builds the default theme: a dark blue-grey bar 0xFF37474F with status bar 0xFF263238, over a
 * light grey background 0xFFECEFF1 with white panels and drawer.
 */
package app.theme.styles;

import net.lorronix.android.irplus.R;

import app.theme.Theme;

/**
 * Light content under a dark blue-grey bar, so menu icons are white.
 */
public class ThemeDefault extends Theme
 {
    public ThemeDefault() {
        this.name = "Default";
        this.themeResId = R.style.AppTheme_Default;
        this.mainThemeResId = R.style.AppTheme_Default;
        // Light dialog styles match the light content rather than the dark bar.
        this.dialogTheme = R.style.AppTheme_Dialog_Light;
        this.dialogStyle = R.style.AppTheme_Dialog_Light;
        this.barColor = 0xFF37474F;
        this.statusBarColor = 0xFF263238;
        this.textColor = 0xFF212121;
        this.iconColor = 0xFF455A64;
        this.menuIconColor = 0xFFFFFFFF;
        this.backgroundColor = 0xFFECEFF1;
        this.panelColor = 0xFFFFFFFF;
        this.panelBackgroundColor = 0xFFECEFF1;
        this.highlightColor = 0xFFB0BEC5;
        this.dividerColor = 0xFFCFD8DC;
        this.drawerBackgroundColor = 0xFFFFFFFF;
        this.drawerDividerColor = 0xFFE0E0E0;
        this.drawerIconColor = 0xFF546E7A;
        this.drawerTextColor = 0xFF212121;
        // An orange indicator, so it stands out on the dark bar.
        this.tabIndicatorColor = 0xFFFF9800;
    }
}
