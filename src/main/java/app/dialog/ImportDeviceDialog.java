/*
 * Imports devices through the system file picker on KitKat and later, or from a typed path or URL
 * on older versions. Network addresses go to UrlDeviceLoadTask, whose result arrives in
 * processDevice. Local files and directories are read at once, with WinLirc parsing for .cf and
 * .conf files. A successful import adds the devices to the activity's repository, writes the full
 * list through DeviceStore and marks a reload as pending. Without storage permission, a request is
 * made with this object as callback, and onRetry repeats the import.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.common.PermissionCallback;
import app.common.PermissionUtils;
import app.common.ProtocolConstants;

import app.mivator.DeviceStore;
import app.mivator.DeviceProcessor;
import app.mivator.UrlDeviceLoadTask;
import app.mivator.WinLircParser;

import app.remote.ResourceIds;
import app.remote.UiHelper;

import app.settings.SettingsManager;

import app.theme.ThemeManager;

import java.io.File;
import java.util.List;

import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.Device;

public class ImportDeviceDialog implements DeviceProcessor, PermissionCallback {
	private MainTabbedActivity activity;
	private final AlertDialog dialog;
	private final DeviceStore importer;
	private View dialogView;
	/**
	 * Created only when a download starts; processDevice dismisses it, so processDevice relies on
	 * a download having been started by importFromSource.
	 */
	private ProgressDialog progressDialog;

	public ImportDeviceDialog(MainTabbedActivity activity) {
		this.activity = activity;
		importer = new DeviceStore(activity);

		dialogView = View.inflate(activity, R.layout.import_device_dialog, null);

		EditText urlText = (EditText) dialogView.findViewById(R.id.import_dev_url);
		Button importLircBtn = dialogView.findViewById(R.id.import_dev_info_lirc);
		UiHelper.setButtonIcon(importLircBtn, ResourceIds.ICON_LIRC_INFO);
		// The dialog field is read at click time, after the constructor has assigned it.
		importLircBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UiHelper.openUrl(v.getContext(), ProtocolConstants.LIRC_HELP_URL);
			}
		});

		// From KitKat on, the path field is hidden and only the file picker button is used;
		// configureButtons hides the OK button for the same versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			urlText.setVisibility(View.GONE);
		}

		// Help and OK get null listeners here. configureButtons attaches their real ones once the
		// dialog is shown, because getButton can return them only then.
		dialog = new AlertDialog.Builder(dialogView.getContext(), ThemeManager.getInstance().getTheme().dialogStyle)
				.setView(dialogView)
				.setTitle(dialogView.getResources().getString(R.string.import_label))
				.setCancelable(false).
						setNeutralButton(dialogView.getResources().getString(R.string.button_label_help), null).
						setPositiveButton(dialogView.getResources().getString(R.string.button_label_ok), null).
				setNegativeButton(dialogView.getResources().getString(R.string.button_label_cancel), (dialogInterface, which) -> dismissDialog(dialogInterface, which)).create();

		Button fileBtn = dialogView.findViewById(R.id.import_dev_storage);
		UiHelper.setButtonIcon(fileBtn, ResourceIds.ICON_STORAGE);
		fileBtn.setOnClickListener(view -> ImportDeviceDialog.this.chooseFile(activity, urlText, view));
		dialog.setOnShowListener(dialogInterface -> configureButtons(urlText, activity, dialogInterface));

		dialog.setView(dialogView);
		dialog.show();
	}

	private void onImportSuccess() {
		activity.applyPreferences();
		dialog.dismiss();
	}

	private void showNetworkError() {
		UiHelper.showViewSnackbar(dialogView, activity.getResources().getString(R.string.error_network_operation));
	}

	private static void dismissDialog(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}

	/**
	 * On KitKat and later, opens the system picker with REQUEST_CHOOSE_FILE and closes this
	 * dialog; the chosen file comes back through the activity's result handling. On older versions
	 * it only pre-fills the path field, with the last cached URL or else the external storage
	 * path.
	 */
	private void chooseFile(MainTabbedActivity activity, EditText urlText, View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			activity.startActivityForResult(intent, ProtocolConstants.REQUEST_CHOOSE_FILE);
			dialog.dismiss();
		}
		else {
			String lastImportUrl = (String) importer.readObjectFile(ProtocolConstants.URL_CACHE_FILE);

			if (lastImportUrl != null) {
				urlText.setText(lastImportUrl);
			}
			else {
				urlText.setText(activity.activityHelper.getExternalStoragePath());
			}
		}
	}

	private void importFromUrl(EditText urlText, MainTabbedActivity activity, View v) {
		String url = urlText.getText().toString();
		// Only 1 counts as success here. 0 means a download was started; the dialog then stays
		// open and processDevice closes it.
		if (importFromSource(url) == 1) {
			// importFromSource has already saved the devices and applied preferences; here the
			// tabs are refreshed and the dialog is closed.
			activity.refreshTabs();
			dialog.dismiss();
			UiHelper.showIconSnackbar(activity, "\uf019 \uf00c");
		}
	}

	private void openHelp(MainTabbedActivity activity, View v) {
		UiHelper.openUrl(activity, ProtocolConstants.HELP_URL);
		dialog.dismiss();
	}

	private void configureButtons(EditText urlText, MainTabbedActivity activity, DialogInterface dialogInterface) {
		// Replacing the button listeners keeps the dialog from closing on its own
		Button loadButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		loadButton.setOnClickListener(view -> importFromUrl(urlText, activity, view));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			loadButton.setVisibility(View.GONE);
		}

		Button helpButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		helpButton.setOnClickListener(view -> openHelp(activity, view));
	}

	// Returns 1 when devices were imported from local storage, 0 when a download was started, -1 on failure
	private int importFromSource(String url) {
		try {
			if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("ftp:") && !url.startsWith("/")) {
				url = "http://" + url;
			}

			boolean imported = false;
			if (url.startsWith("http") || url.startsWith("ftp:")) {
				progressDialog = UiHelper.createProgressDialog(this.activity);
				new UrlDeviceLoadTask().execute(this.activity, this, url);
				return 0;
			}
			else if (url.contains(activity.getPackageName()) || PermissionUtils.hasPermission(this.activity, PermissionUtils.STORAGE_PERMISSION)) {
				// Reached when the path contains the package name or storage permission is
				// granted; paths containing the package name skip the permission check.
				File fileLocation = new File(url);
				DeviceStore importer = new DeviceStore(activity);

				// A path is either a file or a directory, so at most one of the two branches below
				// adds devices. A missing path adds none and ends in the error snackbar.
				boolean isDir = fileLocation.isDirectory();

				if (fileLocation.isFile()) {
					Device device;

					if (!url.endsWith(".cf") && !url.endsWith(".conf")) {
						device = importer.loadFileDevice(fileLocation);
					}
					else {
						device = WinLircParser.parseFile(fileLocation);
					}

					if (device != null) {
						activity.deviceRepository.addDevice(device);
						imported = true;
					}
				}
				if (isDir) {
					List<Device> devices = importer.listDevices(url);

					if (devices != null && !devices.isEmpty()) {
						activity.deviceRepository.addDevices(devices);
						imported = true;
					}
				}

				if (imported) {
					// The whole repository is written, not only the newly added devices.
					importer.writeDevices(activity.deviceRepository.getDevices());
					SettingsManager.getInstance(activity).setReloadPending(true);
					activity.applyPreferences();

					return 1;
				}
				else {
					UiHelper.showViewSnackbar(dialogView, activity.getResources().getString(R.string.error_network_operation));
				}
			}
			else {
				// This object is passed as the callback, and its onPermissionDenied and onRetry
				// handle the outcome.
				PermissionUtils.requestPermission(activity, this, PermissionUtils.STORAGE_PERMISSION);

				return -1;
			}
		}
		catch (Exception e) {
			// Any exception, including a local parse failure, shows the same network error message
			// and ends in -1.
			UiHelper.showViewSnackbar(dialogView, activity.getResources().getString(R.string.error_network_operation));
		}

		return -1;
	}

	@Override
	public void onPermissionDenied() {
		UiHelper.showViewSnackbar(dialogView, activity.getResources().getString(R.string.error_permission_denied));
	}

	@Override
	public void onRetry() {
		// Re-reads the URL field, so the retry uses whatever the field holds now; a success closes
		// the dialog and refreshes the tabs as the OK button does.
		importFromUrl((EditText) dialogView.findViewById(R.id.import_dev_url), activity, null);
	}

	/**
	 * Receives the result of the download started in importFromSource, with null meaning failure.
	 * The repository and stored list are updated directly, while the dialog changes are posted
	 * through runOnUiThread. The device is returned unchanged.
	 */
	@Override
	public Device processDevice(Device device) {
		progressDialog.dismiss();

		if (device != null) {
			activity.deviceRepository.addDevice(device);
			DeviceStore store = new DeviceStore(activity);
			store.writeDevices(activity.deviceRepository.getDevices());
			SettingsManager.getInstance(activity).setReloadPending(true);
		}

		activity.runOnUiThread(device != null ? () -> {
			onImportSuccess();
		} : () -> {
			showNetworkError();
		});

		return device;
	}
}
