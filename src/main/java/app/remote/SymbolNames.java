/*
 * Turns icon-font glyph characters in a button label into English words, which DeviceLayoutBuilder
 * uses as the button's content description. Text that UiHelper does not judge to be icon-font text
 * comes back unchanged.
 */
package app.remote;

import java.util.HashMap;
import java.util.Map;

public abstract class SymbolNames
 {
    /**
     * Filled once in the static block, and each key is a single character.
     */
    private static Map<String, String> glyphNames;

    static {
        SymbolNames.glyphNames = new HashMap<String, String>();
        SymbolNames.glyphNames.put("\uf011", "POWER");
        SymbolNames.glyphNames.put("\uf0d9", "LEFT");
        SymbolNames.glyphNames.put("\uf0d8", "UP");
        SymbolNames.glyphNames.put("\uf0d7", "DOWN");
        SymbolNames.glyphNames.put("\uf0da", "RIGHT");
        SymbolNames.glyphNames.put("\uf052", "EJECT");
        SymbolNames.glyphNames.put("\uf04a", "REWIND");
        SymbolNames.glyphNames.put("\uf04e", "FORWARD");
        SymbolNames.glyphNames.put("\uf049", "PREVIOUS");
        SymbolNames.glyphNames.put("\uf050", "NEXT");
        SymbolNames.glyphNames.put("\uf04b", "PLAY");
        SymbolNames.glyphNames.put("\uf04c", "PAUSE");
        SymbolNames.glyphNames.put("\uf04d", "STOP");
        SymbolNames.glyphNames.put("\uf111", "RECORD");
        SymbolNames.glyphNames.put("\uf185", "BRIGHTNESS");
        SymbolNames.glyphNames.put("\uf002", "FIND");
        SymbolNames.glyphNames.put("\uf07c", "FOLDER");
        SymbolNames.glyphNames.put("\uf17a", "WINDOWS");
        SymbolNames.glyphNames.put("\uf01e", "LAST");
        SymbolNames.glyphNames.put("\uf067", "PLUS");
        SymbolNames.glyphNames.put("\uf068", "MINUS");
        SymbolNames.glyphNames.put("\uf0c9", "LIST");
    }

    public static String replaceGlyphs(String text) {
        if (UiHelper.isFontAwesomeText(text)) {
            // Every occurrence of each glyph is replaced with no separator, so the PLAY glyph
            // followed by the PAUSE glyph becomes "PLAYPAUSE". HashMap order does not matter here,
            // since no word contains any key.
            for (final Map.Entry<String, String> entry : SymbolNames.glyphNames.entrySet()) {
                text = text.replace(entry.getKey(), entry.getValue());
            }
        }
        return text;
    }
}
