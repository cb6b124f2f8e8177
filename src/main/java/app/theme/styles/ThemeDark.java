/*
 * Builds the grey dark theme, whose layers grow lighter inward: status bar 0xFF1A1A1A, bar
 * 0xFF212121, background 0xFF303030 and panels 0xFF424242. All of its colours are opaque.
 */
package app.theme.styles;

import net.lorronix.android.irplus.R;

import app.theme.Theme;

public class ThemeDark extends Theme
 {
    public ThemeDark() {
        this.name = "Dark";
        this.themeResId = R.style.AppTheme_Dark;
        this.mainThemeResId = R.style.AppTheme_Dark;
        this.dialogTheme = R.style.AppTheme_Dialog_Dark;
        this.dialogStyle = R.style.AppTheme_Dialog_Dark;
        this.barColor = 0xFF212121;
        this.statusBarColor = 0xFF1A1A1A;
        this.textColor = 0xFFEEEEEE;
        this.iconColor = 0xFFBDBDBD;
        this.menuIconColor = 0xFFFFFFFF;
        this.backgroundColor = 0xFF303030;
        this.panelColor = 0xFF424242;
        this.panelBackgroundColor = 0xFF303030;
        // Highlights (0xFF616161) are one step lighter than panels, so highlighted items stay
        // distinguishable on them.
        this.highlightColor = 0xFF616161;
        this.dividerColor = 0xFF424242;
        this.drawerBackgroundColor = 0xFF212121;
        this.drawerDividerColor = 0xFF424242;
        this.drawerIconColor = 0xFFBDBDBD;
        this.drawerTextColor = 0xFFEEEEEE;
        // A teal indicator set against the grey bar.
        this.tabIndicatorColor = 0xFF80CBC4;
    }
}
