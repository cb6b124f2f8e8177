package net.lorronix.android.irplus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import app.dialog.DialogResultCallback;
import app.dialog.SliderValueDialog;
import app.dialog.TextInputDialog;
import app.common.ProtocolConstants;
import app.remote.DeviceLayoutBuilder;
import app.remote.LayoutResult;
import app.remote.ResourceIds;
import app.remote.UiHelper;
import app.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

public class MacroActivity extends BaseActivity implements DialogResultCallback {
    /**
     * clearSelectionAnimations stops the animation on every view recorded here, so only the latest
     * selection blinks.
     */
    private List<View> selectedViews = new ArrayList();
    private Animation selectionAnimation;
    private Device device;
    /**
     * Set by selectMacro. It is first assigned when loadMacroDevice populates the macro buttons in
     * onCreate.
     */
    private DButton selectedButton;

    private void clearSelectionAnimations() {
        for (View view : selectedViews) {
            view.clearAnimation();
        }
    }

    /**
     * The label numbers from count + 1: with two macros, the new one gets the macro label followed
     * by "3". The color literals are ARGB ints.
     */
    private DButton createMacroButton(int count) {
        DButton newMacroButton = new DButton();
        newMacroButton.buttonLabel = getResources().getString(R.string.edit_button_macro) + (count + 1);
        newMacroButton.isMacro = true;
        newMacroButton.infraredCode = "";
        newMacroButton.labelSize = 12f;
        newMacroButton.backgroundColor = 0xFF444444;
        newMacroButton.labelColor = 0xFFffffff;
        newMacroButton.span = 1;

        return newMacroButton;
    }

    /**
     * The macro device is edited in place, so leaving reads the stored devices back.
     */
    private void cancelPendingEdit() {
        deviceRepository.setDevices(storageManager.readDevices());
        SettingsManager.getInstance(this).setReloadPending(true);
    }

    private void onDeleteClicked(View view) {
        // clear the selected macro's code, or delete the macro itself if it has none (at least one macro is kept)
        if (!selectedButton.infraredCode.isEmpty()) {
            selectedButton.infraredCode = "";
            // Still called on the removed button when it is deleted. loadMacroDevice then redraws
            // the grid and selects the last remaining macro.
            updateMacroCode();
        } else if (device.buttons.size() > 1) {
            device.buttons.remove(selectedButton);
            updateMacroCode();
            loadMacroDevice();
        }
    }

    private void onAddMacroClicked(View view) {
        DButton newMacroButton = createMacroButton(device.buttons.size());
        device.buttons.add(newMacroButton);
        loadMacroDevice();
    }

    private void onAddPauseClicked(View view) {
        // The chosen value comes back through onResult as an Integer, under a tag other than
        // "RENAME_MACRO".
        new SliderValueDialog(this, 1, 5000, 500, "ms", getResources().getString(R.string.macro_edit_pause));
    }

    private void onAddVoiceClicked(View view) {
        // The recognized text arrives in onActivityResult.
        UiHelper.startVoiceRecognition(this);
    }

    private void onMacroClicked(View view) {
        DButton buttonTag = (DButton) view.getTag(R.id.DBUTTON_TRANSFER);
        // A tap on the macro that is already selected opens the rename dialog; a tap on any other
        // macro selects it.
        if (selectedButton == buttonTag) {
            new TextInputDialog(this, "RENAME_MACRO",
                getResources().getString(R.string.edit_button_label),
                getResources().getString(R.string.edit_label_hint));
        } else {
            clearSelectionAnimations();
            selectedViews.add(view);
            view.startAnimation(selectionAnimation);
            selectMacro(buttonTag, view);
        }
    }

    private void onDeviceButtonClicked(Device device, View view) {
        DButton buttonTag = (DButton) view.getTag(R.id.DBUTTON_TRANSFER);
        // For device "TV" and button "Power", this appends "[TV];Power;". selectedButton must
        // already be set.
        selectedButton.infraredCode = selectedButton.infraredCode +
            "[" + device.deviceName + "];" + buttonTag.buttonLabel + ";";
        updateMacroCode();
    }

    private void loadSelectedDevice() {
        Spinner spinner = findViewById(R.id.macro_device_selector_spinner);
        String selectedItem = (String) spinner.getSelectedItem();
        // Spinner items are device names, so the device is found by name.
        Device device = deviceRepository.findDeviceByName(selectedItem);
        ScrollView scrollView = findViewById(R.id.macro_devices_scrollview);
        // With no device besides the macro device, the spinner has no selection to show.
        if (device != null) {
            populateDeviceButtons(device, scrollView,false);
        }
    }

    private void populateDeviceButtons(Device device, ScrollView buttonScrollView, final boolean isMacro) {
        buttonScrollView.removeAllViews();

        View.OnClickListener buttonOnClick =
            isMacro ? (View view) -> MacroActivity.this.onMacroClicked(view)
                    : (View view) -> MacroActivity.this.onDeviceButtonClicked(device, view);

        // A macro device with no buttons gets a first macro button, so the layout always has a
        // button to select. A device chosen in the spinner is left as it is.
        boolean emptyMacro = isMacro && device.buttons.size() == 0;
        if (emptyMacro) {
            DButton macroButton = createMacroButton(0);
            device.buttons.add(macroButton);
        }

        LayoutResult result = DeviceLayoutBuilder.buildLayout(
                             this, device, activityHelper,null, buttonOnClick);
        LinearLayout layout = result.layout;

        // After every rebuild, the last macro becomes the selection. After an add, that is the new
        // macro.
        if (isMacro) {
            DButton defaultSelected = device.buttons.get(device.buttons.size() - 1);
            clearSelectionAnimations();
            // buildLayout maps each DButton to its view, which is how the view of the selected
            // macro is found.
            View view = result.buttonViews.get(defaultSelected);
            view.startAnimation(selectionAnimation);
            selectMacro(defaultSelected, view);
        }


        buttonScrollView.addView(layout);
    }

    private void updateMacroCode() {
        selectedButton.isMacro = true;
        showMacroCommands(selectedButton.infraredCode);
    }

    /**
     * Covers three cases. A device already loaded is reused, which keeps edits across rebuilds. If
     * none is loaded and none is stored, a new device with one macro button is made. If none is
     * loaded but one is stored, the repository's instance is edited in place.
     */
    private void loadMacroDevice() {
        Device macroDevice = deviceRepository.findDeviceByName("\uf0d0");

        if (device == null && macroDevice == null) {
            device = new Device();
            device.deviceName = "\uf0d0";
            device.columns = 4;
            device.rowSplit = 5;
            device.format = IRCodeFormat.IRP_NOTATION;

            DButton macroButton = new DButton();
            macroButton.buttonLabel = getResources().getString(R.string.edit_button_macro) + "1";
            macroButton.isMacro = true;
            macroButton.infraredCode = "";
            macroButton.labelSize = 12f;
            macroButton.backgroundColor = 0xFF444444;
            macroButton.labelColor = 0xFFffffff;
            macroButton.span = 1;
            device.buttons.add(macroButton);
        }

        if (macroDevice != null && device == null) {
            device = macroDevice;
        }

        ScrollView buttonScrollView = findViewById(R.id.macros_scrollview);
        populateDeviceButtons(device, buttonScrollView,true);
    }

    private void populateDeviceSpinner() {
        List<String> deviceNames = deviceRepository.getDeviceNames();

        // remove macro device from device selection dropdown
        if (deviceRepository.findDeviceByName("\uf0d0") != null) {
            deviceNames.remove(deviceRepository.findDeviceByName("\uf0d0").deviceName);
        }

        Spinner spinner = findViewById(R.id.macro_device_selector_spinner);
        UiHelper.fillSpinnerFromCollection(this, spinner, deviceNames);
    }

    private void selectMacro(DButton macro, View view) {
        clearSelectionAnimations();
        view.startAnimation(selectionAnimation);
        selectedViews.add(view);
        selectedButton = macro;
        selectedButton.isMacro = true;
        showMacroCommands(selectedButton.infraredCode);
    }

    private void showMacroCommands(String macroCode) {
        LinearLayout currentMacroContainer = findViewById(R.id.macro_devices_current_macro_container);
        currentMacroContainer.removeAllViews();

        // "[TV];Power;{500};" splits into "[TV]", "Power" and "{500}", because split drops
        // trailing empty strings. Each token becomes one chip, and "{500}" shows as "+500ms". An
        // empty code splits into one empty token and gives a single "no command" chip.
        String[] commands = macroCode.split(";");
        for (String command : commands) {
            Button commandButton = (Button ) getLayoutInflater().inflate(R.layout.themed_button_nopadding, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            commandButton.setLayoutParams(params);
            commandButton.setAllCaps(false);

            if (command.isEmpty()) {
                UiHelper.setTextWithIconFont(this, getResources().getString(R.string.macros_no_command), commandButton);
            }
            if (command.startsWith("{")) {
                String pauseLength = command.substring(1, command.length() - 1);
                UiHelper.setTextWithIconFont(this, ("+" + pauseLength + "ms"), commandButton);
            }
            if (!command.isEmpty()) {
                // Any non-empty token not starting with "{" is shown as plain text; bracketed
                // device names are included.
                if (command.startsWith("[") || !command.startsWith("{")) {
                    UiHelper.setTextWithIconFont(this, command, commandButton);
                }
            }
            currentMacroContainer.addView(commandButton);
        }
    }

    @Override
    public void onResult(Object value, Object callbackTag, DialogInterface dialog) {
        // Any other tag is treated as a pause value. After a rename the grid is rebuilt, and the
        // last macro becomes the selection.
        if (callbackTag.equals("RENAME_MACRO")) {
            selectedButton.buttonLabel = (String) value;
            loadMacroDevice();
        } else {
            int pauseLength = (Integer) value;
            if (selectedButton != null) {
                selectedButton.infraredCode = selectedButton.infraredCode + "{" + pauseLength + "};";
                updateMacroCode();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ProtocolConstants.VOICE_RECOGNITION_REQUEST && resultCode == RESULT_OK
                && data != null) {
            ArrayList<String> commandMatches =
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // All recognizer matches are joined: "lights on" and "light son" give "lights on,
            // light son".
            String commandText = TextUtils.join(", ", commandMatches);
            selectedButton.voiceCommand = commandText;
        }
    }

    @Override
    public void onBackPressed() {
        // Runs on the OK path too, through onOptionsItemSelected. There it rereads the file that
        // OK has just written.
        cancelPendingEdit();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.macros));

        // Loaded before loadMacroDevice, which starts this animation on the default selection.
        selectionAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_alpha);
        setContentView(R.layout.macros_assistant_layout);
        // The spinner is filled before loadSelectedDevice reads its selection. loadMacroDevice
        // runs first so that selectedButton exists before any device button can be tapped.
        populateDeviceSpinner();
        loadMacroDevice();
        loadSelectedDevice();

        // FIELDS MUST BE INITIALIZED *AFTER* CALLING SETCONTENTVIEW(R.LAYOUT.THIS)
        Spinner spinner = findViewById(R.id.macro_device_selector_spinner);
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadSelectedDevice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        };
        spinner.setOnItemSelectedListener(listener);

        ImageButton deleteButton = findViewById(R.id.macro_delete_macro);
        UiHelper.setIconByCodePoint(deleteButton, ResourceIds.iconDelete);
        deleteButton.setOnClickListener((View view) -> MacroActivity.this.onDeleteClicked(view));

        ImageButton addMacroButton = findViewById(R.id.macro_add_new_macro);
        UiHelper.setIconByCodePoint(addMacroButton, ResourceIds.iconAdd);
        addMacroButton.setOnClickListener((View view) -> MacroActivity.this.onAddMacroClicked(view));

        ImageButton addPauseButton = findViewById(R.id.macro_add_pause);
        UiHelper.setIconByCodePoint(addPauseButton, ResourceIds.iconTime);
        addPauseButton.setOnClickListener((View view) -> MacroActivity.this.onAddPauseClicked(view));

        ImageButton addVoiceCommandButton = findViewById(R.id.macro_add_voice_command);
        UiHelper.setIconByCodePoint(addVoiceCommandButton, ResourceIds.iconVoice);
        addVoiceCommandButton.setOnClickListener((View view) -> MacroActivity.this.onAddVoiceClicked(view));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_ok_only, menu);
        UiHelper.applyMenuIcons(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_bar_ok:
                // The device goes to insertFirstDevice, all devices are written, and the reload
                // flag is set. onBackPressed then reloads the repository from storage and closes
                // the screen.
                deviceRepository.insertFirstDevice(device);
                storageManager.writeDevices(deviceRepository.getDevices());
                SettingsManager.getInstance(this).setReloadPending(true);
                onBackPressed();
                result = true;
                break;

            default:
                // Other items, such as home, fall to BaseActivity.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
