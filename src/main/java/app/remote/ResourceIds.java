/*
 * Holds a table of public static int values followed by descriptive names, each initialized from
 * one of them. None are final, so any code can reassign them at run time.
 */
package app.remote;

public abstract class ResourceIds
 {
    /**
     * Static initializers run top to bottom, so this table must stay above the names that read
     * from it; moving a name above its source would be an illegal forward reference at compile
     * time.
     */
    public static int idFF0B4 = 1044660;
    public static int idFF475 = 1045621;
    public static int idFF4E6 = 1045734;
    public static int idFF50E = 1045774;
    public static int idFF51B = 1045787;
    public static int idFF5CA = 1045962;
    public static int idFF566 = 1045862;
    public static int idFF56D = 1045869;
    public static int idFF75D = 1046365;
    public static int idFF75C = 1046364;
    public static int idFF4FD = 1045757;
    public static int idFF1E7 = 1044967;
    public static int idFF795 = 1046421;
    public static int idFF2CD = 1045197;
    public static int idFF798 = 1046424;
    public static int idFF5CB = 1045963;
    public static int idFF0B5 = 1044661;
    public static int idFF1EE = 1044974;
    public static int idFF0E4 = 1044708;
    public static int idFF220 = 1045024;
    public static int idFF639 = 1046073;
    public static int idFF21D = 1045021;
    public static int idFF11D = 1044765;
    public static int idFF865 = 1046629;
    public static int idFF123 = 1044771;
    public static int idFF191 = 1044881;
    public static int idFF63F = 1046079;
    public static int idFF330 = 1045296;
    public static int idFF5E8 = 1045992;
    public static int idFF6D0 = 1046224;
    public static int idFF6CF = 1046223;
    public static int idFF27F = 1045119;
    public static int idFF2D7 = 1045207;
    public static int idFF2FD = 1045245;
    public static int idFF328 = 1045288;
    public static int idFF35C = 1045340;
    public static int idFF6D3 = 1046227;
    public static int idFF3EB = 1045483;
    public static int idFF415 = 1045525;
    public static int idFF65F = 1046111;
    public static int idFF44C = 1045580;
    public static int idFF454 = 1045588;
    public static int idFF469 = 1045609;
    public static int idFF0B0 = 1044656;
    public static int idFF219 = 1045017;
    public static int idFF668 = 1046120;
    public static int idFF5D1 = 1045969;
    public static int idFF016 = 1044502;
    public static int idFF30B = 1045259;
    public static int idFF18E = 1044878;
    public static int idFF490 = 1045648;
    public static int idFF491 = 1045649;
    public static int idFF493 = 1045651;
    public static int idFF2DE = 1045214;
    public static int idFF068 = 1044584;
    public static int idFF2FA = 1045242;
    public static int idFF207 = 1044999;
    public static int idFF4F0 = 1045744;

    // Symbolic names used by the UI. Each one points at one of the code points above, and several
    // names share a code point.
    public static int ICON_ADD = idFF415;
    /**
     * Each name copies its source once when the class loads, so reassigning the source later
     * leaves the name unchanged.
     */
    public static int ICON_ADD_DEVICE = idFF490;
    public static int ICON_REMOVE_DEVICE = idFF491;
    public static int ICON_EDIT = idFF3EB;
    public static int ICON_ROOMS = idFF2DE;
    public static int ICON_MACROS = idFF328;
    public static int ICON_TIMER = idFF51B;
    public static int ICON_IMPORT = idFF2FA;
    public static int ICON_EXPORT = idFF207;
    public static int ICON_SETTINGS = idFF493;
    public static int ICON_INFO = idFF2FD;
    public static int ICON_AUDIO = idFF2CD;
    public static int ICON_BLUETOOTH = idFF0B4;
    public static int ICON_WLAN = idFF469;
    public static int ICON_LABEL_SIZE = idFF27F;
    public static int ICON_SPAN = idFF56D;
    public static int ICON_TEST_CODE = idFF668;
    public static int ICON_VOICE_SETUP = idFF5CB;
    public static int ICON_CHOOSE_ICON = idFF639;
    public static int ICON_EMAIL = idFF1EE;
    public static int ICON_FILE = idFF21D;
    public static int ICON_STORAGE = idFF220;
    public static int ICON_LIRC_INFO = idFF2D7;
    public static int VOLUME_UP_ICON = idFF75C;
    public static int VOLUME_DOWN_ICON = idFF75D;
    public static int ROBOTO_BUTTON_INVERT_COLORS = idFF50E;
    /**
     * addIcon, iconAdd and ICON_ADD hold the same value, so a comparison against one of them
     * matches the others.
     */
    public static int addIcon = idFF415;
    /**
     * moreIcon and iconCollapsed share a value, so code cannot tell them apart by value.
     */
    public static int moreIcon = idFF795;
    public static int iconAdd = idFF415;
    public static int iconDelete = idFF5E8;
    public static int iconRename = idFF4FD;
    public static int iconVisible = idFF6CF;
    public static int iconHidden = idFF6D0;
    public static int iconExpanded = idFF798;
    public static int iconCollapsed = idFF795;
    public static int iconPhone = idFF11D;
    public static int iconRemote = idFF454;
    /**
     * iconTime equals ICON_TIMER, and iconVoice equals ICON_VOICE_SETUP.
     */
    public static int iconTime = idFF51B;
    public static int iconVoice = idFF5CB;
    /**
     * roomIcon equals ICON_ROOMS, and deviceIcon equals iconRemote.
     */
    public static int roomIcon = idFF2DE;
    public static int deviceIcon = idFF454;
}
