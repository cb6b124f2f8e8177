/*
 * Builds the all-black theme: bars, status bar, background, panel background and drawer are all
 * 0xFF000000. Only panels (0xFF121212), highlights and dividers stand out from that black. Every
 * colour has alpha FF, so all of them are fully opaque.
 */
package app.theme.styles;

import net.lorronix.android.irplus.R;

import app.theme.Theme;

public class ThemeAmoled extends Theme
 {
    public ThemeAmoled() {
        this.name = "Amoled";
        this.themeResId = R.style.AppTheme_Amoled;
        this.mainThemeResId = R.style.AppTheme_Amoled;
        // Shares the dark dialog style with the other dark themes.
        this.dialogTheme = R.style.AppTheme_Dialog_Dark;
        this.dialogStyle = R.style.AppTheme_Dialog_Dark;
        this.barColor = 0xFF000000;
        this.statusBarColor = 0xFF000000;
        this.textColor = 0xFFFFFFFF;
        this.iconColor = 0xFFE0E0E0;
        this.menuIconColor = 0xFFFFFFFF;
        this.backgroundColor = 0xFF000000;
        this.panelColor = 0xFF121212;
        this.panelBackgroundColor = 0xFF000000;
        this.highlightColor = 0xFF333333;
        this.dividerColor = 0xFF222222;
        this.drawerBackgroundColor = 0xFF000000;
        this.drawerDividerColor = 0xFF222222;
        this.drawerIconColor = 0xFFE0E0E0;
        this.drawerTextColor = 0xFFFFFFFF;
        // The green indicator is the only saturated colour in this theme.
        this.tabIndicatorColor = 0xFF00E676;
    }
}
