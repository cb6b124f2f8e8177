/*
 * Builds a device from codes captured by an external infrared receiver reached over Bluetooth. A
 * BluetoothPollTask connects to the address read from settings and reports back in two ways.
 * onStatus carries connection changes and "NEW_CODE_DETECTED|code" messages, each of which appends
 * a "New Button". onResult carries failure. The listen button toggles between starting that task
 * and cancelling it, and the listening flag tracks which. Tapping a captured button opens an edit
 * dialog whose rename comes back through the three-argument onResult. OK names the device, stores
 * it and flags a reload.
 */
package net.lorronix.android.irplus;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatButton;

import app.dialog.DialogResultCallback;
import app.dialog.EditButtonDialog;
import app.mivator.BluetoothPollTask;
import app.mivator.ConnectionListener;
import app.common.ProtocolConstants;
import app.remote.Option;
import app.remote.UiHelper;
import app.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.BluetoothIRService;
import net.lorronix.android.irplus.infrared.IrService;

public class LearnDeviceBluetoothActivity extends BaseActivity implements DialogResultCallback, ConnectionListener {
    /**
     * The same list object becomes device.buttons in createDevice, so each captured button is on
     * the device as soon as it is added.
     */
    private List buttons;
    private boolean listening = false;
    /**
     * Replaced by createDevice in onCreate.
     */
    private Device device = new Device();
    /**
     * Set in setupAddressSpinner to the address stored in settings; it is the address the poll
     * task connects to.
     */
    private String btAddress;
    private EditButtonDialog editDialog;
    private BluetoothPollTask pollTask;
    
    List pendingButtons = new ArrayList();
    
    /**
     * Only clears the flag. The OK path cancels the task separately.
     */
    private void resetListening() {
        listening = false;
    }

    /**
     * The listener is set before execute so that every status and failure reaches this activity.
     * Exceptions from creating or starting the task are only logged.
     */
    private void startBluetoothTask() {
        try {
            pollTask = new BluetoothPollTask();
            pollTask.listener = this;
            pollTask.execute(this, btAddress);
        }  catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    private void saveBluetoothDevice() {
        String inputName = ((EditText) findViewById(R.id.learn_dev_bt_name)).getText().toString();
        // An empty name falls back to "LEARNED".
        String deviceName = inputName.isEmpty() ? "LEARNED" : inputName;

        device.deviceName = deviceName;
        // The button editor puts its own copy of the list on the device; codes arrive in buttons.
        device.buttons = buttons;

        deviceRepository.addDevice(device);
        storageManager.writeDevices(deviceRepository.getDevices());
        SettingsManager.getInstance(this).setReloadPending(true);
    }

    private void createDevice() {
        device = new Device();
        device.columns = 4;
        device.buttons = buttons;
        device.format = IRCodeFormat.WINLIRC_RAW;
    }

    private void onListenClicked(Button button, View view) {
        // Disabled on every tap. onBluetoothMessage and onBluetoothFailed re-enable it when the
        // task reports back.
        button.setEnabled(false);

        if (listening) {
            // cancel(true) also interrupts the task's thread if it is running.
            pollTask.cancel(true);
            button.setText("Connect and listen for codes");
            listening = false;
        } else {
            // Set before the task starts: a failure it reports at once clears it again, and the
            // next tap then starts listening instead of cancelling a task that no longer answers.
            listening = true;
            startBluetoothTask();
            button.setText("Please wait...");
        }
    }

    /**
     * Only strings starting with "BT_NOT_CONNECTED" change the view here. onResult still resets
     * the button text and the flag for any failure value.
     */
    private void onBluetoothFailed(Object status) {
        if (status instanceof String) {
            Button button = findViewById(R.id.learn_start_listening);
            String statusStr = (String) status;

            if (statusStr.startsWith("BT_NOT_CONNECTED")) {
                UiHelper.showSnackbar(this, "Bluetooth connection failed. Please check hardware and retry.");
                button.setText("Connect and listen for codes");
                button.setEnabled(true);
            }
        }
    }
    
    /**
     * Each prefix is tested separately, and a message that matches none is ignored. Runs on the UI
     * thread, posted from onStatus.
     */
    private void onBluetoothMessage(Object status) {
        if (status instanceof String) {
            Button button = findViewById(R.id.learn_start_listening);
            String statusStr = (String) status;

            if (statusStr.startsWith("BT_CONNECTED")) {
                UiHelper.showSnackbar(this, "Connected to Bluetooth.");
                button.setText("Connected to Bluetooth. Now listening..");
                button.setEnabled(true);
            }
            if (statusStr.startsWith("BT_NOT_CONNECTED")) {
                UiHelper.showSnackbar(this, "Bluetooth connection failed. Please check hardware and retry.");
                button.setText("Connect and listen for codes");
                button.setEnabled(true);
            }
            if (statusStr.startsWith("NEW_CODE_DETECTED")) {
                final DButton newDeviceButton = new DButton();
                newDeviceButton.buttonLabel = "New Button";
                // split takes a regex, so the bar is escaped. "NEW_CODE_DETECTED|100 200 300"
                // gives parts[1] = "100 200 300". A message must carry a bar followed by the code,
                // and anything after a second bar is dropped.
                String[] parts = statusStr.split("\\|");
                newDeviceButton.infraredCode = parts[1];
                // Same long decode as the other learn screen: the value exceeds int range, and
                // intValue keeps the ARGB bits.
                newDeviceButton.backgroundColor = Long.decode("0xFF444444").intValue();
                newDeviceButton.labelColor = Long.decode("0xFFffffff").intValue();
                newDeviceButton.labelSize = 12f;
                buttons.add(newDeviceButton);
                rebuildButtonLayout();
            }
        }
    }

    private void onButtonSelected(DButton button, View view) {
        // A rename comes back through onResult with the button as callbackTag.
        editDialog = new EditButtonDialog(this, device, button);
    }

    /**
     * Fills the spinner with a "Disabled" entry plus every bonded device. Each bonded device is
     * labelled with its name and the address tail: for "AA:BB:CC:DD:EE:FF", substring(9) is
     * "DD:EE:FF". The stored address is matched case-insensitively to pick the shown position. If
     * nothing matches, or there is no adapter, position stays 0.
     */
    private void setupAddressSpinner() {
        String remoteBtAddress = (String) SettingsManager.getInstance(this).get("BLUETOOTH_IR_BD_ADDR", "00:00:00:00:00:00");
        Spinner spinner = findViewById(R.id.learn_bt_spinner);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        List options = new ArrayList();
        options.add(new Option("Disabled", "00:00:00:00:00:00"));

        int position = 0;
        if (adapter != null) {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            for (BluetoothDevice pairedDevice : devices) {
                String mac = pairedDevice.getAddress();
                String header = pairedDevice.getName() + " ~" + mac.substring(9, mac.length());
                options.add(new Option(header, mac));
            }

            for (Object optionObj : options) {
                Option opt = (Option) optionObj;
                if (opt.getValue().toLowerCase().equals(remoteBtAddress.toLowerCase())) {
                    position = options.indexOf(opt);
                }
            }
        }

        UiHelper.fillSpinnerFromList(this, spinner, options);
        spinner.setSelection(position);

        // Spinner on item click listener
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        };
        spinner.setOnItemSelectedListener(listener);
        btAddress = remoteBtAddress;
    }

    /**
     * Same four-per-row packing as the learn screen. Here each button uses its own
     * backgroundColor, shows only its label, and opens the edit dialog when tapped.
     */
    private void rebuildButtonLayout() {
        LinearLayout parentView = findViewById(R.id.learn_dev_bt_scroll_layout);
        parentView.removeAllViews();

        int buttonsInRow = 0;

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setWeightSum(1f);

        if (!buttons.isEmpty()) {
            for (final Object buttonObject : buttons) {
                final DButton button = (DButton) buttonObject;

                AppCompatButton deviceButton = new AppCompatButton(this);
                deviceButton.setTypeface(activityHelper.getTypeface(R.font.fontawesome));
                LinearLayout.LayoutParams buttonParams =
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, .25f);
                deviceButton.setLayoutParams(buttonParams);
                UiHelper.setButtonTint(deviceButton, button.backgroundColor);
                deviceButton.setText(button.buttonLabel);
                deviceButton.setOnClickListener((View view) -> LearnDeviceBluetoothActivity.this.onButtonSelected(button, view));
                if (buttonsInRow < 4) {
                    linearLayout.addView(deviceButton);
                    buttonsInRow++;
                } else {
                    parentView.addView(linearLayout);
                    // Marks the row as attached, so the check after the loop adds only the last
                    // row.
                    linearLayout.setTag(parentView);
                    buttonsInRow = 1;
                    linearLayout = new LinearLayout(this);
                    linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    linearLayout.setWeightSum(1f);
                    linearLayout.addView(deviceButton);
                }
            }

            // if there's a linear layout not yet attached to the parent, attach it to the parent
            if (linearLayout.getTag() == null) {
                parentView.addView(linearLayout);
            }
        }
    }

    @Override
    public void onStatus(Object status) {
        // onBluetoothMessage touches views, so the status is posted to the UI thread.
        this.runOnUiThread(() -> LearnDeviceBluetoothActivity.this.onBluetoothMessage(status));

    }

    @Override
    public void onResult(Object result, Object callbackTag, DialogInterface dialog) {
        // The tag is the DButton passed to EditButtonDialog. An empty name leaves the label
        // unchanged.
        String newName = (String) result;
        if (!newName.isEmpty()) {
            ((DButton) callbackTag).buttonLabel = newName;
            rebuildButtonLayout();
        }
    }

    @Override
    public void onResult(Object result) {
        // The poll task calls this from its background thread, so every view change is posted to
        // the UI thread. The cancel and the reset below run on the calling thread.
        this.runOnUiThread(() -> LearnDeviceBluetoothActivity.this.onBluetoothFailed(result));
        Button button = findViewById(R.id.learn_start_listening);
        pollTask.cancel(true);
        this.runOnUiThread(() -> button.setText("Connect and listen for codes"));
        listening = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. A Bluetooth infrared service returned by the transmitter is
        // disconnected first.
        IrService svc = new IrTransmitter(this).getIrService();
        if (svc instanceof BluetoothIRService) {
            ((BluetoothIRService) svc).disconnect();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_device_bt_activity);
        buttons = new ArrayList();
        Button listenButton = findViewById(R.id.learn_start_listening);
        listenButton.setOnClickListener(
            (View v) -> LearnDeviceBluetoothActivity.this.onListenClicked(listenButton, v));
        
        // Must follow the creation of buttons, or device.buttons would be null instead of sharing
        // the list.
        createDevice();
        setupAddressSpinner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_ok_help, menu);
        UiHelper.applyMenuIcons(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // pollTask is null if listening was never started.
        if (pollTask != null) {
            pollTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // RESULT_OK is set for every item, help included.
        super.setResult(Activity.RESULT_OK, super.getIntent());
        final boolean result;
        switch (item.getItemId()) {
            case R.id.action_bar_help:
                UiHelper.openUrl(this, ProtocolConstants.HELP_URL);
                result = true;
                break;

            case R.id.action_bar_ok:
                // The flag is cleared and the device saved before the task is cancelled. pollTask
                // is null if listening never started.
                resetListening();
                saveBluetoothDevice();
                if (pollTask != null) {
                    pollTask.cancel(true);
                }
                
                super.finish();
                result = true;
                break;

            // Any other item finishes without saving; the task is cancelled in onDestroy.
            default:
                super.finish();
                result = true;
                break;
        }
        return result;
    }
}
