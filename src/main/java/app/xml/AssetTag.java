package app.xml;

/**
 * Points a device file at another file under ircodes/, e.g. file="BRAND/model.xml". The tag's
 * "replaces" attribute ("old|new;old2|new2") renames button labels of that file.
 */
public enum AssetTag implements DeviceAttribute {
    ASSET("file", Type.TEXT, null);

    private final String attributeName;
    private final Type type;
    private final String defaultText;

    AssetTag(String attributeName, Type type, String defaultText) {
        this.attributeName = attributeName;
        this.type = type;
        this.defaultText = defaultText;
    }

    public static String getTagName() {
        return "asset";
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public Object getDefaultValue() {
        return defaultText == null ? null : XmlAttributes.parse(type, defaultText);
    }

    @Override
    public String toString() {
        return attributeName;
    }
}
