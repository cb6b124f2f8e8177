/*
 * Process-wide settings holder. The first getInstance call builds the singleton and loads the
 * saved map from DeviceStore; when nothing is saved, it fills in defaults and saves them at once.
 * After that, settings are read and written through get and put on the shared map. The boolean
 * flags, such as fullscreen and reloadPending, live only in fields and are not saved here. A
 * Context is needed only on the first getInstance call; later calls may pass null.
 */
package app.settings;

import android.content.Context;
import android.content.pm.ActivityInfo;

import app.mivator.DeviceStore;

import java.util.HashMap;
import java.util.Map;

public class SettingsManager {
    private static SettingsManager instance;
    private DeviceStore store = null;
    private boolean reloadPending = false;
    private boolean fullscreen = false;
    private boolean hardwareButtons = false;
    private boolean audioFeedback = false;
    private boolean debugDisplay = false;
    private boolean splitLandscape = false;
    /**
     * setValues replaces this map object, so a map taken earlier from getValues stops seeing later
     * puts.
     */
    private Map values = new HashMap();

    private SettingsManager() {
    }

    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager();
            instance.store = new DeviceStore(context);
            Map<String, Object> storedValues = (Map) instance.store.readSettings();
            if (storedValues == null) {
                // initDefaults calls getInstance(null), which only works because instance was
                // assigned above; on that path the null context is never used.
                initDefaults();
                // Saves the defaults right away, so the next start finds a stored map.
                instance.store.writeSettings(instance.getValues());
            } else {
                instance.setValues(storedValues);
            }
        }
        return instance;
    }

    private static void initDefaults() {
        // Number types differ by key: VIBRATION_LENGTH is an Integer 50 and
        // BUTTON_REPEAT_FREQUENCY a Long 500L, so readers must cast to the matching boxed type.
        getInstance(null).put("AUDIO_FEEDBACK_ONSEND", false);
        getInstance(null).put("VIBRATION_LENGTH", 50);
        getInstance(null).put("FULLSCREEN_MODE", false);
        getInstance(null).put("ENABLE_WAKEONMOVE", false);
        getInstance(null).put("LANGUAGE_SETTING", null);
        getInstance(null).put("USE_HARDWARE_BUTTONS", false);
        getInstance(null).put("DEBUG_DISPLAY_IR_CODE", false);
        getInstance(null).put("FORCE_PULSE_IR_MODE", false);
        getInstance(null).put("BUTTON_REPEAT_FREQUENCY", 500L);
        getInstance(null).put("SCREEN_ORIENTATION_SETTING", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getInstance(null).put("SPLIT_LANDSCAPE_LAYOUT", true);
        getInstance(null).put("EXPORT_NATIVE_CODES", false);
        getInstance(null).put("WORKAROUND_IR_MEMLEAK", false);
        getInstance(null).put("SHOW_NOTIFICATION_ACCESS", false);
        getInstance(null).put("IRBLASTER_LED_TYPE", 0);
    }

    public Object get(String key, Object defaultValue) {
        Object value = this.values.get(key);
        // Null and absent are treated the same: after defaults, get("LANGUAGE_SETTING", "en")
        // returns "en" because the stored value is null.
        return value == null ? defaultValue : value;
    }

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

    /**
     * Changes only the in-memory map; nothing here writes it back to DeviceStore.
     */
    public void put(String key, Object value) {
        this.values.put(key, value);
    }

    public void setValues(Map values) {
        this.values = values;
    }
}
