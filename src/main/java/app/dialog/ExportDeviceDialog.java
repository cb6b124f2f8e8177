/*
 * Exports either the device passed in or, when the checkbox is ticked, the whole device list. Each
 * device is serialized to XML by DeviceXmlWriter using the EXPORT_NATIVE_CODES setting. File
 * export launches one create-document request per device and leaves the XML in the activity's
 * values map under that request code. Email export writes the files to the cache directory, shares
 * them through a FileProvider and opens a send intent addressed to
 * ProtocolConstants.SUPPORT_EMAIL.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.common.PermissionCallback;
import app.common.ProtocolConstants;

import app.mivator.DeviceStore;
import app.mivator.DeviceXmlWriter;

import app.remote.ResourceIds;
import app.remote.UiHelper;

import app.settings.SettingsManager;

import app.theme.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.Device;

public class ExportDeviceDialog implements PermissionCallback {
	private MainTabbedActivity activity;
	private DeviceStore fileWriter;
	private Device device;
	/**
	 * Full device list, used only when the export-all checkbox is ticked.
	 */
	private List devices;
	private AlertDialog dialog;
	private CheckBox exportAllCheckbox;

	public ExportDeviceDialog(final MainTabbedActivity activity, Device device, List devices) {
		this.activity = activity;
		fileWriter = new DeviceStore(activity);
		this.devices = devices;
		this.device = device;
		final View view = LayoutInflater.from(activity).inflate(R.layout.export_device_dialog, null);
		Button emailButton = (Button) view.findViewById(R.id.export_via_email);
		UiHelper.setButtonIcon(emailButton, ResourceIds.ICON_EMAIL);
		emailButton.setOnClickListener(v -> onEmailClick(view, v));
		Button fileButton = (Button) view.findViewById(R.id.export_via_file);
		UiHelper.setButtonIcon(fileButton, ResourceIds.ICON_FILE);
		fileButton.setOnClickListener(v -> onFileClick(view, activity, v));
		exportAllCheckbox = (CheckBox) view.findViewById(R.id.export_all_dev_chk);

		dialog = new AlertDialog.Builder(view.getContext(), ThemeManager.getInstance().getTheme().
				dialogStyle).
				setView(view).
				setTitle(view.getResources().getString(R.string.export_label)).
				setNegativeButton(view.getResources().getString(R.string.button_label_cancel), (dialogInterface, i) -> onCancel(dialogInterface, i)).
				create();

		dialog.setView(view);

		dialog.show();
	}

	private void exportToFiles(View view) {
		List<Device> devices = selectedDevices();
		int exportRequestCode = ProtocolConstants.EXPORT_REQUEST_CODE;

		// Each device gets its own request code; the content is kept until the activity receives the result
		for (Device device : devices) {
			Boolean exportNative = (Boolean) SettingsManager.getInstance(view.getContext()).get("EXPORT_NATIVE_CODES", Boolean.FALSE);
			String xml = DeviceXmlWriter.toXml(device, exportNative);
			// The XML waits in activity.values keyed by the request code as a string. For example,
			// with three devices and a base code N, the keys N, N+1 and N+2 match the three
			// results the activity receives.
			activity.values.put(Integer.toString(exportRequestCode), xml);
			Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TITLE, device.deviceName + ".irplus");
			activity.startActivityForResult(intent, exportRequestCode);
			exportRequestCode++;
		}

		dialog.dismiss();
	}

	/**
	 * Builds one attachment per device file that could be written. A device whose file fails, or
	 * would land outside the cache directory, is left out silently. The send intent is started
	 * even when no attachment was made.
	 */
	private void exportByEmail(View view) {
		ArrayList uris = new ArrayList();
		List<Device> devices = selectedDevices();

		for (Device device : devices) {
			Boolean exportNative = (Boolean) SettingsManager.getInstance(view.getContext()).
					get("EXPORT_NATIVE_CODES", Boolean.FALSE);
			String xml = DeviceXmlWriter.toXml(device, exportNative);

			File cacheDir = view.getContext().getCacheDir();
			// The device name becomes the file name, e.g. a device named TV gives TV.irplus in the
			// cache directory.
			File xmlFile = new File(cacheDir, device.deviceName + ".irplus");

			try {
				if (!isInsideDirectory(cacheDir, xmlFile)) {
					continue;
				}
				fileWriter.writeTextFile(xml, xmlFile);
				String authority = "net.lorronix.android.irplus.fileprovider";

				// The app_name string picks the audio or network variant's provider authority;
				// otherwise the default one is kept. The authority has to match the one the
				// running variant declares.
				if (activity.getResources().getString(R.string.app_name).equals(ProtocolConstants.FLAVOR_AUDIO)) {
					authority = "net.lorronix.android.irpluswave.fileprovider";
				}

				if (activity.getResources().getString(R.string.app_name).equals(ProtocolConstants.FLAVOR_NETWORK)) {
					authority = "net.lorronix.android.irpluslan.fileprovider";
				}

				uris.add(FileProvider.getUriForFile(activity, authority, xmlFile));
			}
			catch (Exception e) {
			}
		}

		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType(ProtocolConstants.ATTACHMENT_MIME_TYPE);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ProtocolConstants.SUPPORT_EMAIL});
		intent.putExtra(Intent.EXTRA_SUBJECT, view.getResources().getString(R.string.export_label));
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		try {
			view.getContext().startActivity(intent);
		}
		catch (Exception e) {
			UiHelper.showSnackbar(this.activity, this.activity.getResources().
					getString(R.string.error_no_emailclient));
		}
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. For example, cache /c with
	 * name "../x" resolves to /x.irplus, which does not start with "/c/", so the check returns
	 * false. The separator is appended so that a sibling such as /c2 does not match the prefix /c.
	 * An IOException from resolving a path is caught in exportByEmail, and that device is skipped.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String directoryPath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator);
	}

	/**
	 * Returns a new list on each call, so adding to it does not change the stored device list.
	 */
	private List selectedDevices() {
		List selectedDevices = new ArrayList<>();

		if (exportAllCheckbox.isChecked()) {
			selectedDevices.addAll(devices);
		}
		else {
			selectedDevices.add(device);
		}

		return selectedDevices;
	}

	private void onEmailClick(View view, View v) {
		exportByEmail(view);
	}

	private void onFileClick(View view, MainTabbedActivity activity, View v) {
		// File export uses ACTION_CREATE_DOCUMENT, which exists from KitKat on; older versions
		// only get a snackbar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			exportToFiles(view);
		}
		else {
			UiHelper.showSnackbar(activity, "File export not supported on Android lower than 4.4 Kitkat");
		}
	}

	private static void onCancel(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}

	@Override
	public void onPermissionDenied() {

	}

	@Override
	public void onRetry() {

	}
}
