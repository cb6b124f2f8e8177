/*
 * Builds a navy theme around the bar colour 0xFF0D47A1, with a darker status bar (0xFF0A3880). Its
 * drawer (0xFF0B1F33) is darker than the main background (0xFF102A43). Light-blue text and icons
 * keep contrast on these backgrounds.
 */
package app.theme.styles;

import net.lorronix.android.irplus.R;

import app.theme.Theme;

public class ThemeDarkBlue extends Theme
 {
    public ThemeDarkBlue() {
        this.name = "Dark Blue";
        this.themeResId = R.style.AppTheme_DarkBlue;
        this.mainThemeResId = R.style.AppTheme_DarkBlue;
        this.dialogTheme = R.style.AppTheme_Dialog_Dark;
        this.dialogStyle = R.style.AppTheme_Dialog_Dark;
        this.barColor = 0xFF0D47A1;
        this.statusBarColor = 0xFF0A3880;
        this.textColor = 0xFFE3F2FD;
        this.iconColor = 0xFF90CAF9;
        this.menuIconColor = 0xFFFFFFFF;
        this.backgroundColor = 0xFF102A43;
        this.panelColor = 0xFF1C3D5A;
        this.panelBackgroundColor = 0xFF102A43;
        this.highlightColor = 0xFF1565C0;
        this.dividerColor = 0xFF1F4E79;
        this.drawerBackgroundColor = 0xFF0B1F33;
        this.drawerDividerColor = 0xFF1F4E79;
        this.drawerIconColor = 0xFF90CAF9;
        this.drawerTextColor = 0xFFE3F2FD;
        // A light-blue indicator, brighter than the bar, so the selected tab shows against it.
        this.tabIndicatorColor = 0xFF40C4FF;
    }
}
