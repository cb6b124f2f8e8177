/*
 * Builds a blue-violet night theme: bar 0xFF1A1A2E, background 0xFF16213E, panels 0xFF1F2B4D, and
 * a drawer 0xFF121A30 darker than the background. Text and icons use pale lavender and indigo
 * tones.
 */
package app.theme.styles;

import net.lorronix.android.irplus.R;

import app.theme.Theme;

public class ThemeMidnight extends Theme
 {
    public ThemeMidnight() {
        this.name = "Midnight";
        this.themeResId = R.style.AppTheme_Midnight;
        this.mainThemeResId = R.style.AppTheme_Midnight;
        this.dialogTheme = R.style.AppTheme_Dialog_Dark;
        this.dialogStyle = R.style.AppTheme_Dialog_Dark;
        this.barColor = 0xFF1A1A2E;
        this.statusBarColor = 0xFF141424;
        this.textColor = 0xFFE0E0F0;
        this.iconColor = 0xFF9FA8DA;
        // Menu icons use a pale tint, 0xFFE8EAF6, rather than the pure white of the other dark
        // themes.
        this.menuIconColor = 0xFFE8EAF6;
        this.backgroundColor = 0xFF16213E;
        this.panelColor = 0xFF1F2B4D;
        this.panelBackgroundColor = 0xFF16213E;
        this.highlightColor = 0xFF3949AB;
        this.dividerColor = 0xFF283A5E;
        this.drawerBackgroundColor = 0xFF121A30;
        this.drawerDividerColor = 0xFF283A5E;
        this.drawerIconColor = 0xFF9FA8DA;
        this.drawerTextColor = 0xFFE0E0F0;
        this.tabIndicatorColor = 0xFF7C4DFF;
    }
}
