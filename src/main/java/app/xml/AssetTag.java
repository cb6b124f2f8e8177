/*
 * Names the asset tag of a device file and its one attribute, the referenced file path, which is
 * given null as its default.
 */
package app.xml;

import app.xml.DeviceAttribute.Type;

/**
 * Points a device file at another file under ircodes/, e.g. file="BRAND/model.xml". The tag's
 * "replaces" attribute ("old|new;old2|new2") renames button labels of that file.
 */
public abstract class AssetTag {
    public static final DeviceAttribute ASSET = new DeviceAttribute("file", Type.TEXT, null);

    public static String getTagName() {
        return "asset";
    }
}
