package app.xml;

/**
 * The spacer tag: an empty, invisible button that takes MULTIPLE columns.
 */
public enum MultiTag implements DeviceAttribute {
    MULTIPLE("span", Type.INTEGER, "1");

    private final String attributeName;
    private final Type type;
    private final String defaultText;

    MultiTag(String attributeName, Type type, String defaultText) {
        this.attributeName = attributeName;
        this.type = type;
        this.defaultText = defaultText;
    }

    public static String getTagName() {
        return "space";
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public Object getDefaultValue() {
        return XmlAttributes.parse(type, defaultText);
    }

    @Override
    public String toString() {
        return attributeName;
    }
}
