/*
 * Holds the current Theme in a lazily created singleton that starts with ThemeDefault. setTheme
 * maps a display name to a new theme object by comparing it with each theme class's name.
 * applyStatusBarColor paints the window's status and navigation bars with that theme's bar color.
 */
package app.theme;

import android.os.Build;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import app.theme.styles.ThemeAmoled;
import app.theme.styles.ThemeDark;
import app.theme.styles.ThemeDarkBlue;
import app.theme.styles.ThemeDefault;
import app.theme.styles.ThemeLight;
import app.theme.styles.ThemeMidnight;

public class ThemeManager {
    private static ThemeManager instance;
    private Theme theme;

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
            instance.theme = new ThemeDefault();
        }
        return instance;
    }

    public static List getThemeNames() {
        // Lists four names; ThemeDark and ThemeDarkBlue, which setTheme also accepts, are not
        // included.
        List list = new ArrayList();
        list.add(new ThemeDefault().name);
        list.add(new ThemeLight().name);
        list.add(new ThemeMidnight().name);
        list.add(new ThemeAmoled().name);
        return list;
    }

    public Theme getTheme() {
        // Reads the static instance rather than this, so getInstance must have run first.
        return instance.theme;
    }

    public void setTheme(String name) {
        Theme theme = null;
        // Each check builds a throwaway theme only to read its name, and the checks don't stop at
        // a match, so if two themes shared a name, the later one would win.
        if (name.equals(new ThemeDefault().name)) {
            theme = new ThemeDefault();
        }
        if (name.equals(new ThemeLight().name)) {
            theme = new ThemeLight();
        }
        if (name.equals(new ThemeDark().name)) {
            theme = new ThemeDark();
        }
        if (name.equals(new ThemeDarkBlue().name)) {
            theme = new ThemeDarkBlue();
        }
        if (name.equals(new ThemeMidnight().name)) {
            theme = new ThemeMidnight();
        }
        if (name.equals(new ThemeAmoled().name)) {
            theme = new ThemeAmoled();
        }
        // If no name matches, null is stored as the current theme.
        instance.theme = theme;
    }

    public void applyStatusBarColor(Window window) {
        // The bar color setters exist only from API 21, so older devices keep their bars
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(instance.getTheme().barColor);
            window.setStatusBarColor(instance.getTheme().barColor);
        }
    }
}
