package net.lorronix.android.irplus.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.remote.Option;
import app.remote.UiHelper;
import app.theme.ThemeManager;
import app.util.ValueUtils;

import net.lorronix.android.irplus.BaseActivity;
import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.R;

/**
 * Edits the stored settings, one control per key, each tagged with its key. OK stores them and
 * creates the main screen anew, so it applies them and chooses its transmitter again.
 */
public class SettingActivity extends BaseActivity {
    // Switched settings: key, label, the default their readers use
    private static final Object[][] SWITCHES = {
            {"AUDIO_FEEDBACK_ONSEND", R.string.setting_audio_feedback, false},
            {"DEBUG_DISPLAY_IR_CODE", R.string.setting_debug_display, false},
            {"FORCE_PULSE_IR_MODE", R.string.setting_force_pulse, false},
            {"SPLIT_LANDSCAPE_LAYOUT", R.string.setting_split_landscape, true},
            {"EXPORT_NATIVE_CODES", R.string.setting_export_native, false},
            {"USE_HARDWARE_BUTTONS", R.string.setting_hardware_buttons, false},
            {"SHOW_NOTIFICATION_ACCESS", R.string.setting_notification_access, false},
            {"ALWAYS_MAXOUT_VOLUME_IR_WAVE", R.string.setting_maxout_volume, true}};
    // Typed settings: the default's type is the stored type
    private static final Object[][] TEXTS = {
            {"LANGUAGE_SETTING", R.string.setting_language, ""},
            {"VIBRATION_LENGTH", R.string.setting_vibration_length, 50},
            {"BUTTON_REPEAT_FREQUENCY", R.string.setting_repeat_frequency, 500L},
            {"IRBLASTER_LED_TYPE", R.string.setting_led_type, 0},
            {"HTTP_IR_ENCODER_SERVER", R.string.setting_http_server, "http://127.0.0.1:8080"},
            {"BLUETOOTH_IR_BD_ADDR", R.string.setting_bluetooth_address, "00:00:00:00:00:00"}};

    private LinearLayout panel;

    private void addRow(int label, View control, String key) {
        TextView labelView = new TextView(this);
        labelView.setText(label);
        control.setTag(key);
        panel.addView(labelView);
        panel.addView(control);
    }

    private void saveSettings() {
        settingsManager.put("THEME_SELECTION", ((Spinner) panel.findViewWithTag("THEME_SELECTION")).getSelectedItem());
        Option orientation = (Option) ((Spinner) panel.findViewWithTag("SCREEN_ORIENTATION_SETTING")).getSelectedItem();
        settingsManager.put("SCREEN_ORIENTATION_SETTING", Integer.valueOf(orientation.getValue()));
        for (Object[] row : SWITCHES) {
            settingsManager.put((String) row[0], ((CheckBox) panel.findViewWithTag(row[0])).isChecked());
        }
        for (Object[] row : TEXTS) {
            String text = ((EditText) panel.findViewWithTag(row[0])).getText().toString().trim();
            Object value = settingsManager.get((String) row[0], row[2]);
            // Text that doesn't parse keeps the number stored before.
            if (value instanceof Integer) {
                value = ValueUtils.parseInt(text, (Integer) value);
            } else if (value instanceof Long) {
                value = (long) ValueUtils.parseInt(text, ((Long) value).intValue());
            } else {
                value = text;
            }
            settingsManager.put((String) row[0], value);
        }
        storageManager.writeSettings(settingsManager.getValues());
        settingsManager.setReloadPending(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.action_settings));
        panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(UiHelper.dpToPx(10), UiHelper.dpToPx(10), UiHelper.dpToPx(10), UiHelper.dpToPx(10));

        Spinner themes = new Spinner(this);
        List themeNames = ThemeManager.getThemeNames();
        Object theme = settingsManager.get("THEME_SELECTION", "Dark");
        // The theme in use may be one the list leaves out (Dark, the default): it is offered too.
        if (!themeNames.contains(theme)) {
            themeNames.add(theme);
        }
        UiHelper.fillSpinnerFromCollection(this, themes, themeNames);
        themes.setSelection(themeNames.indexOf(theme));
        addRow(R.string.setting_theme, themes, "THEME_SELECTION");

        // The values ActivityHelper.applyScreenOrientation handles
        List orientations = new ArrayList();
        orientations.add(new Option(getResources().getString(R.string.setting_orientation_auto), "-1"));
        orientations.add(new Option(getResources().getString(R.string.setting_orientation_portrait), "1"));
        orientations.add(new Option(getResources().getString(R.string.setting_orientation_landscape), "0"));
        orientations.add(new Option(getResources().getString(R.string.setting_orientation_reverse_portrait), "9"));
        orientations.add(new Option(getResources().getString(R.string.setting_orientation_reverse_landscape), "8"));
        Spinner orientation = new Spinner(this);
        UiHelper.fillSpinnerFromList(this, orientation, orientations);
        String current = settingsManager.get("SCREEN_ORIENTATION_SETTING", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).toString();
        for (int i = 0; i < orientations.size(); i++) {
            if (((Option) orientations.get(i)).getValue().equals(current)) {
                orientation.setSelection(i);
            }
        }
        addRow(R.string.setting_orientation, orientation, "SCREEN_ORIENTATION_SETTING");

        for (Object[] row : TEXTS) {
            EditText edit = new EditText(this);
            edit.setSingleLine(true);
            Object value = settingsManager.get((String) row[0], row[2]);
            if (!(value instanceof String)) {
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            edit.setText(value.toString());
            addRow((Integer) row[1], edit, (String) row[0]);
        }
        for (Object[] row : SWITCHES) {
            CheckBox check = new CheckBox(this);
            check.setText((Integer) row[1]);
            check.setChecked((Boolean) settingsManager.get((String) row[0], row[2]));
            check.setTag(row[0]);
            panel.addView(check);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(panel);
        setContentView(scrollView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_ok_only, menu);
        UiHelper.applyMenuIcons(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bar_ok) {
            saveSettings();
            startActivity(new Intent(this, MainTabbedActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
