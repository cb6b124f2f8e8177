/*
 * Builds the all-light theme: bar 0xFFF5F5F5, background 0xFFFAFAFA and white panels, with dark
 * grey text and icons and light-blue highlights 0xFFBBDEFB.
 */
package app.theme.styles;

import net.lorronix.android.irplus.R;

import app.theme.Theme;

/**
 * Light content under a light bar, so menu icons are dark.
 */
public class ThemeLight extends Theme
 {
    public ThemeLight() {
        this.name = "Light";
        this.themeResId = R.style.AppTheme_Light;
        this.mainThemeResId = R.style.AppTheme_Light;
        this.dialogTheme = R.style.AppTheme_Dialog_Light;
        this.dialogStyle = R.style.AppTheme_Dialog_Light;
        this.barColor = 0xFFF5F5F5;
        // The status bar 0xFFE0E0E0 is slightly darker than the bar and is the same grey as the
        // dividers.
        this.statusBarColor = 0xFFE0E0E0;
        this.textColor = 0xFF212121;
        this.iconColor = 0xFF616161;
        this.menuIconColor = 0xFF424242;
        this.backgroundColor = 0xFFFAFAFA;
        this.panelColor = 0xFFFFFFFF;
        this.panelBackgroundColor = 0xFFF5F5F5;
        this.highlightColor = 0xFFBBDEFB;
        this.dividerColor = 0xFFE0E0E0;
        this.drawerBackgroundColor = 0xFFFAFAFA;
        this.drawerDividerColor = 0xFFE0E0E0;
        this.drawerIconColor = 0xFF757575;
        this.drawerTextColor = 0xFF212121;
        // A blue indicator that stays readable on the light bar.
        this.tabIndicatorColor = 0xFF2196F3;
    }
}
