/*
 * Checks that ThemeManager resolves each listed theme name, and two extra unlisted names, to a
 * theme of exactly that name. It also checks that getThemeNames returns four names no matter what
 * callers add to a list it returned earlier.
 */
package app.theme;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsThemeNamesTest {
    @Test
    public void eachStoredNameSelectsTheThemeOfThatName() {
        // The listed names, and the unlisted ones an older setting may hold.
        java.util.List names = ThemeManager.getThemeNames();
        names.add("Dark");
        names.add("Dark Blue");
        for (Object name : names) {
            ThemeManager.getInstance().setTheme((String) name);
            assertEquals(name, ThemeManager.getInstance().getTheme().name);
        }
        // The two names added above went only into the returned list, so a fresh call still gives
        // four.
        assertEquals(4, ThemeManager.getThemeNames().size());
    }
}
