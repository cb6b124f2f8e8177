/*
 * Gathers shared constants in one holder that cannot be instantiated; nothing here is computed at
 * run time. Changing a key or tag name therefore changes what existing intents, bundles and device
 * files must contain to be recognised.
 */
package app.common;

/**
 * Keys, request codes, tag names and addresses shared by the screens, dialogs and tasks.
 */
public abstract class ProtocolConstants {
    // App names of the three flavors (app_name); -Dflavor picks the one built
    public static final String FLAVOR_NOIR = "IR Remote";
    public static final String FLAVOR_AUDIO = "IR Remote Audio";
    public static final String FLAVOR_NETWORK = "IR Remote Network";

    // Root tag of a device file, written by DeviceXmlWriter and looked for by the readers
    public static final String ROOT_TAG = "irplus";

    // Intent and bundle keys
    public static final String EXTRA_DEVICE = "DEVICE";
    /**
     * Each EXTRA_ key is the name both writer and reader use for one value, so both sides must use
     * the same constant.
     */
    public static final String EXTRA_NAME = "NAME";
    public static final String EXTRA_POS_X = "POS_X";
    public static final String EXTRA_POS_Y = "POS_Y";
    public static final String EXTRA_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRA_DEVICE_FILE = "DEVICE_FILE";
    public static final String EXTRA_DEVICE_INDEX = "DEVICE_INDEX";
    public static final String EXTRA_ROOM_NAME = "ROOM_NAME";

    // Modes of the room name dialog
    public static final String MODE_ADD_ROOM = "ADD_ROOM";
    public static final String MODE_RENAME_ROOM = "RENAME_ROOM";

    // Activity request codes; EXPORT_REQUEST_CODE is followed by one code per exported device
    public static final int REQUEST_ADD_DEVICE = 1;
    /**
     * The fixed request codes only need to differ from each other within the activity that checks
     * them.
     */
    public static final int REQUEST_CHOOSE_FILE = 2;
    public static final int VOICE_RECOGNITION_REQUEST = 3;
    /**
     * Kept well above the fixed codes 1 to 3, so an export result can be told apart from them by
     * comparing with this base.
     */
    public static final int EXPORT_REQUEST_CODE = 1000;

    // Private file holding the last import URL
    public static final String URL_CACHE_FILE = "lasturl.db";

    /**
     * Device files are XML with ROOT_TAG as their root element, which is why attachments use this
     * type.
     */
    public static final String ATTACHMENT_MIME_TYPE = "text/xml";
    public static final String SUPPORT_EMAIL = "support@example.com";

    // Help and info pages (placeholders)
    public static final String HELP_URL = "https://example.com/help";
    public static final String HELP_ROOMS = "https://example.com/help/rooms";
    public static final String LIRC_HELP_URL = "https://example.com/help/lirc";
    public static final String LICENCE_HELP_URL = "https://example.com/help/licence";
    public static final String URL_INFO = "https://example.com/info";
    public static final String URL_WLAN = "https://example.com/info/wlan";
    public static final String URL_BLUETOOTH = "https://example.com/info/bluetooth";

    // Cloud storage of shared devices. The keys are hidden values this source does not hold.
    public static final String BUCKET = "example-devices";
    public static final byte[] ACCESS_KEY_ID = new byte[0];
    public static final byte[] SECRET_KEY = new byte[0];
}
