package net.lorronix.android.irplus;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import app.common.ProtocolConstants;
import app.dialog.DialogResultCallback;
import app.dialog.DisclaimerDialog;
import app.mivator.FileFilters;
import app.mivator.WinLircParser;
import app.remote.NotificationHelper;
import app.remote.UiHelper;
import app.settings.SettingsManager;

import net.lorronix.android.irplus.entities.Device;

/**
 * The launcher: one remote tab per device of the selected room, the rooms drawer at the end edge and
 * the menu drawer at the start edge.
 */
public class MainTabbedActivity extends BaseActivity implements DialogResultCallback {
    public IrTransmitter irSender;
    public TaskList sendTasks;
    public DrawerMenu drawerMenu;
    public SlidingTabLayout deviceTabs;
    public String pendingName = "";
    public int pendingPosX = 0;
    public int pendingPosY = 0;

    private ViewPager viewPager;
    private AdBanner adBanner;
    private String selectedRoom = "";

    public SettingsManager getPreferences() {
        return settingsManager;
    }

    public String getSelectedRoom() {
        return selectedRoom;
    }

    /**
     * The empty room name stands for the global list of all devices.
     */
    public void setSelectedRoom(String room) {
        selectedRoom = room;
    }

    /**
     * The device of the current tab, or null while the room shows no device.
     */
    public Device getSelectedDevice() {
        List devices = ((DevicePagerAdapter) viewPager.getAdapter()).getDevices();
        return devices.isEmpty() ? null : (Device) devices.get(viewPager.getCurrentItem());
    }

    public void refreshTabs() {
        viewPager.setAdapter(new DevicePagerAdapter(this, getSupportFragmentManager(), deviceRepository.getDevicesInRoom(selectedRoom)));
        deviceTabs.setViewPager(viewPager);
    }

    /**
     * Rebuilds the drawers and tabs from the device list and the settings.
     */
    public void applyPreferences() {
        new DrawerController(this);
        refreshTabs();
        if ((Boolean) settingsManager.get("SHOW_NOTIFICATION_ACCESS", false)) {
            NotificationHelper.showNotification(this, deviceRepository.getDevices());
        } else {
            NotificationHelper.cancelNotification(this);
        }
    }

    private void showDevice(Device device) {
        setSelectedRoom(device.roomName);
        refreshTabs();
        deviceTabs.selectDeviceTab(device.deviceName);
    }

    /**
     * Intents from the quick-access notification carry a Device or "OPEN_ROOMS_MENU".
     */
    private void handleNotificationIntent(Intent intent) {
        Bundle bundle = intent.getBundleExtra(Bundle.class.getSimpleName());
        if (bundle == null) {
            return;
        }
        Device device = (Device) bundle.getSerializable(Device.class.getSimpleName());
        if (device != null && deviceRepository.findDeviceByName(device.deviceName) != null) {
            showDevice(deviceRepository.findDeviceByName(device.deviceName));
        }
        if ("OPEN_ROOMS_MENU".equals(bundle.getSerializable(String.class.getSimpleName()))) {
            ((DrawerLayout) findViewById(R.id.main_tabbed_activity_container)).openDrawer(GravityCompat.END);
        }
    }

    /**
     * Parses a picked file as WinLIRC when its name says so, otherwise as a device file.
     */
    private void importFile(Uri uri) {
        Device device = null;
        try {
            String name = uri.getLastPathSegment();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
                cursor.close();
            }
            InputStream in = getContentResolver().openInputStream(uri);
            if (FileFilters.isConfFile(new File(name))) {
                device = WinLircParser.parse(new BufferedReader(new InputStreamReader(in)), name);
            } else {
                device = storageManager.parseStream(in);
            }
            in.close();
        } catch (Exception e) {
        }
        if (device == null) {
            UiHelper.showSnackbar(this, getResources().getString(R.string.error_network_operation));
            return;
        }
        deviceRepository.addDevice(device);
        storageManager.writeDevices(deviceRepository.getDevices());
        applyPreferences();
        showDevice(device);
    }

    private void exportFile(int requestCode, Uri uri) {
        try {
            OutputStream out = getContentResolver().openOutputStream(uri);
            out.write(((String) values.get(Integer.toString(requestCode))).getBytes());
            out.close();
        } catch (Exception e) {
            UiHelper.showSnackbar(this, getResources().getString(R.string.error_network_operation));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == ProtocolConstants.REQUEST_ADD_DEVICE) {
            Device device = deviceRepository.findDeviceByName(data.getStringExtra(ProtocolConstants.EXTRA_DEVICE_NAME));
            // The tabs are rebuilt here, so onResume, which comes next, must not reload them over the shown device.
            settingsManager.setReloadPending(false);
            applyPreferences();
            if (device != null) {
                showDevice(device);
            }
        }
        if (requestCode == ProtocolConstants.REQUEST_CHOOSE_FILE) {
            importFile(data.getData());
        }
        if (requestCode >= ProtocolConstants.EXPORT_REQUEST_CODE && values.containsKey(Integer.toString(requestCode))) {
            exportFile(requestCode, data.getData());
        }
    }

    @Override
    public void onResult(Object data, Object tag, DialogInterface dialogInterface) {
        if ("SET_METADATA".equals(tag) && getSelectedDevice() != null) {
            getSelectedDevice().metadata = (String) data;
            storageManager.writeDevices(deviceRepository.getDevices());
        }
    }

    /**
     * With USE_HARDWARE_BUTTONS on, the volume keys send the buttons assigned to them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Device device = getSelectedDevice();
        boolean volumeKey = keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        if (volumeKey && device != null && (Boolean) settingsManager.get("USE_HARDWARE_BUTTONS", false)) {
            irSender.sendButtons(device, keyCode == KeyEvent.KEYCODE_VOLUME_UP ? device.hw_button_volup_label : device.hw_button_voldown_label);
            for (Object error : irSender.drainErrors()) {
                UiHelper.showSnackbar(this, (String) error);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tabbed_activity);
        // The service is chosen again from the stored settings each time the main screen is created.
        irSender = new IrTransmitter(this, true);
        sendTasks = new TaskList();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        deviceTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        drawerMenu = new DrawerMenu(this);
        applyPreferences();

        // A licence stored earlier turns the ads off; without the key list it never verifies.
        try {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (new AdFreeKeyStore(storageManager).verifyEntry(storageManager.readNoAds(), androidId)) {
                settingsManager.setFullscreen(true);
            }
        } catch (Exception e) {
        }
        if (!settingsManager.getFullscreen()) {
            adBanner = new AdBanner(this, false);
        }
        if (!storageManager.readDisclaimer()) {
            new DisclaimerDialog(this, true);
        }
        handleNotificationIntent(getIntent());
    }

    /**
     * Another screen that changed devices or settings sets reloadPending, so the list is read again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (settingsManager.getReloadPending()) {
            settingsManager.setReloadPending(false);
            deviceRepository.setDevices(storageManager.readDevices());
            applyPreferences();
        }
        if (adBanner != null) {
            adBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        if (adBanner != null) {
            adBanner.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adBanner != null) {
            adBanner.destroy();
        }
        super.onDestroy();
    }
}
