package app.settings;

import android.content.Context;

import app.mivator.DeviceStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings holder. Only the values map is loaded from and saved to the DeviceStore;
 * the boolean fields are kept separately and never touch it here.
 */
public class SettingsManager {
    private static SettingsManager instance;
    private DeviceStore store = null;
    private boolean reloadPending = false;
    private boolean fullscreen = false;
    private boolean hardwareButtons = false;
    private boolean audioFeedback = false;
    private boolean debugDisplay = false;
    private boolean splitLandscape = false;
    private Map values = new HashMap();

    private SettingsManager() {
    }

    /**
     * The context is used only on the first call, to open the DeviceStore. Later calls ignore it,
     * so null is accepted once the instance exists.
     */
    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager();
            instance.store = new DeviceStore(context);
            Map<String, Object> obj = (Map) instance.store.readSettings();
            // No stored settings: fill in the defaults and write them back at once, so the next
            // load finds them.
            if (obj == null) {
                initDefaults();
                instance.store.writeSettings(instance.getValues());
            } else {
                // The stored map replaces the values wholesale, and keys missing from it get no
                // default.
                instance.setValues(obj);
            }
        }
        return instance;
    }

    /**
     * Must run only after instance is assigned. Each getInstance(null) then returns that instance
     * instead of building a new one.
     */
    private static void initDefaults() {
        getInstance((Context) null).put("AUDIO_FEEDBACK_ONSEND", false);
        getInstance((Context) null).put("VIBRATION_LENGTH", 50);
        getInstance((Context) null).put("FULLSCREEN_MODE", false);
        getInstance((Context) null).put("ENABLE_WAKEONMOVE", false);
        getInstance((Context) null).put("LANGUAGE_SETTING", (Object) null);
        getInstance((Context) null).put("USE_HARDWARE_BUTTONS", false);
        getInstance((Context) null).put("DEBUG_DISPLAY_IR_CODE", false);
        getInstance((Context) null).put("FORCE_PULSE_IR_MODE", false);
        getInstance((Context) null).put("BUTTON_REPEAT_FREQUENCY", 500L);
        getInstance((Context) null).put("SCREEN_ORIENTATION_SETTING", -1);
        getInstance((Context) null).put("SPLIT_LANDSCAPE_LAYOUT", true);
        getInstance((Context) null).put("EXPORT_NATIVE_CODES", false);
        getInstance((Context) null).put("WORKAROUND_IR_MEMLEAK", false);
        getInstance((Context) null).put("SHOW_NOTIFICATION_ACCESS", false);
        getInstance((Context) null).put("IRBLASTER_LED_TYPE", 0);
    }

    /**
     * A key mapped to null counts as absent, so LANGUAGE_SETTING yields defaultValue while it is
     * stored as null.
     */
    public Object get(String key, Object defaultValue) {
        Object value = this.values.get(key);
        return value == null ? defaultValue : this.values.get(key);
    }

    /**
     * Returns the live map, not a copy, so writes through it change the settings.
     */
    public Map getValues() {
        return this.values;
    }

    public boolean getSplitLandscape() {
        return this.splitLandscape;
    }

    public boolean getReloadPending() {
        return this.reloadPending;
    }

    public boolean getHardwareButtons() {
        return this.hardwareButtons;
    }

    public boolean getAudioFeedback() {
        return this.audioFeedback;
    }

    public boolean getFullscreen() {
        return this.fullscreen;
    }

    public boolean getDebugDisplay() {
        return this.debugDisplay;
    }

    public void setSplitLandscape(boolean splitLandscape) {
        this.splitLandscape = splitLandscape;
    }

    public void setReloadPending(boolean reloadPending) {
        this.reloadPending = reloadPending;
    }

    public void setHardwareButtons(boolean hardwareButtons) {
        this.hardwareButtons = hardwareButtons;
    }

    public void setAudioFeedback(boolean audioFeedback) {
        this.audioFeedback = audioFeedback;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setDebugDisplay(boolean debugDisplay) {
        this.debugDisplay = debugDisplay;
    }

    public void put(String key, Object value) {
        this.values.put(key, value);
    }

    public void setValues(Map values) {
        this.values = values;
    }
}
