/*
 * Declares the button tag's element name and every attribute it can carry, each with a value type
 * and a default given as text.
 */
package app.xml;

import app.xml.DeviceAttribute.Type;

/**
 * Attributes of the button tag. The IR code is the tag's text. A label size of -1 means the size
 * is worked out from the label.
 */
public abstract class ButtonTag {
    public static final DeviceAttribute LABEL = new DeviceAttribute("label", Type.TEXT, null);
    /**
     * Colour defaults are eight hex digits with alpha first: opaque white labels on an opaque dark
     * grey background.
     */
    public static final DeviceAttribute LABEL_COLOR = new DeviceAttribute("labelColor", Type.COLOR, "FFFFFFFF");
    public static final DeviceAttribute BG_COLOR = new DeviceAttribute("bgColor", Type.COLOR, "FF444444");
    // A fill color other than 0 sets both label and background color.
    public static final DeviceAttribute FILL_COLOR = new DeviceAttribute("fillColor", Type.COLOR, "0");
    public static final DeviceAttribute LABEL_SIZE = new DeviceAttribute("labelSize", Type.FLOAT, "-1");
    public static final DeviceAttribute REPEAT = new DeviceAttribute("repeat", Type.INTEGER, "0");
    public static final DeviceAttribute SPAN = new DeviceAttribute("span", Type.INTEGER, "1");
    /**
     * A button is not a macro unless the attribute says true.
     */
    public static final DeviceAttribute MACRO = new DeviceAttribute("macro", Type.BOOLEAN, "false");
    public static final DeviceAttribute PADDING = new DeviceAttribute("padding", Type.INT_LIST, null);
    public static final DeviceAttribute BITMAP = new DeviceAttribute("bitmap", Type.TEXT, null);
    public static final DeviceAttribute BITMAP_HEIGHT = new DeviceAttribute("bitmapHeight", Type.INTEGER, "0");
    public static final DeviceAttribute VOICE_COMMAND = new DeviceAttribute("voiceCommand", Type.TEXT, null);

    /**
     * The XML element name these attributes belong to.
     */
    public static String getTagName() {
        return "button";
    }
}
