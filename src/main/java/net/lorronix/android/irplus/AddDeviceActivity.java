package net.lorronix.android.irplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.common.ProtocolConstants;
import app.remote.UiHelper;
import app.settings.SettingsManager;

import net.lorronix.android.irplus.entities.Device;

/**
 * Adds a device from the bundled code database (brand, then model) to the room passed in, or hands
 * over to the code finder or a learn screen, whose result goes straight back to the caller.
 */
public class AddDeviceActivity extends BaseActivity {
    private String roomName;

    private void addDevice(Spinner brandSpinner, Spinner modelSpinner, View view) {
        Device device = storageManager.loadDevice((String) brandSpinner.getSelectedItem(), (String) modelSpinner.getSelectedItem());
        device.roomName = roomName;
        deviceRepository.addDevice(device);
        storageManager.writeDevices(deviceRepository.getDevices());
        SettingsManager.getInstance(this).setReloadPending(true);
        setResult(RESULT_OK, new Intent().putExtra(ProtocolConstants.EXTRA_DEVICE_NAME, device.deviceName));
        finish();
    }

    private void openScreen(Class screen, View view) {
        Intent intent = new Intent(this, screen);
        intent.putExtra(ProtocolConstants.EXTRA_ROOM_NAME, roomName);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.add_device));
        setContentView(R.layout.add_device_activity);
        roomName = getIntent().getStringExtra(ProtocolConstants.EXTRA_ROOM_NAME);
        if (roomName == null) {
            roomName = "";
        }

        Spinner brandSpinner = findViewById(R.id.add_device_brand_spinner);
        Spinner modelSpinner = findViewById(R.id.add_device_model_spinner);
        UiHelper.fillSpinnerFromCollection(this, brandSpinner, storageManager.listBrands());
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UiHelper.fillSpinnerFromCollection(AddDeviceActivity.this, modelSpinner, storageManager.listModels((String) parent.getItemAtPosition(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.add_device_add).setOnClickListener(view -> addDevice(brandSpinner, modelSpinner, view));
        findViewById(R.id.add_device_codefinder).setOnClickListener(view -> openScreen(CodefinderActivity.class, view));
        findViewById(R.id.add_device_learn_bt).setOnClickListener(view -> openScreen(LearnDeviceBluetoothActivity.class, view));
        View learnButton = findViewById(R.id.add_device_learn);
        learnButton.setOnClickListener(view -> openScreen(LearnDeviceActivity.class, view));
        // Learning needs a transmitter that can receive.
        learnButton.setVisibility(infraredService.supportsLearning ? View.VISIBLE : View.GONE);
    }
}
