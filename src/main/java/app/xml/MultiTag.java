package app.xml;

import app.xml.DeviceAttribute.Type;

/**
 * The spacer tag: an empty, invisible button that takes MULTIPLE columns.
 */
public abstract class MultiTag {
    public static final DeviceAttribute MULTIPLE = new DeviceAttribute("span", Type.INTEGER, "1");

    public static String getTagName() {
        return "space";
    }
}
