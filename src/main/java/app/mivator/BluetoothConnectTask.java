/*
 * Opens an RFCOMM socket in the background to the paired device whose address is stored under the
 * BLUETOOTH_IR_BD_ADDR setting, and passes the streams and socket to the listener on the UI
 * thread. The caller must pass a Context as params[0] and set listener before the task runs.
 */
package app.mivator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import app.settings.SettingsManager;

/**
 * The Class BluetoothConnectTask. Used to connect to the selected paired Bluetooth device.
 */
public class BluetoothConnectTask extends AsyncTask {

	/** The listener. */
	public ConnectionListener listener = null;

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected Object doInBackground(Object... params) {

		OutputStream outputStream = null;
		InputStream inputStream = null;
		BluetoothSocket clientSocket = null;

		try {

			Context applicationContext = (Context) params[0];

			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(bluetoothAdapter != null) {
				if(bluetoothAdapter.isEnabled()) {
					Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
					String selectedBDAddr = (String) SettingsManager.getInstance(applicationContext).get("BLUETOOTH_IR_BD_ADDR",
					"00:00:00:00:00:00");
					Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
					while(iterator.hasNext()) {
						BluetoothDevice device = iterator.next();
						if(device.getAddress().equals(selectedBDAddr)) {
							// The UUID is the standard Serial Port Profile service, so the socket
							// acts as a serial link.
							clientSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
							// connect() blocks until it connects or throws; a throw jumps to the
							// catch below, so the streams stay null.
							clientSocket.connect();
							outputStream = clientSocket.getOutputStream();
							inputStream = clientSocket.getInputStream();
						}
					}
					Log.e("error", "No appropriate paired devices.");

				} else Log.e("error", "Bluetooth is disabled.");
			}

		} catch(Exception e) {
			// Any failure, including a missing Context or a refused connection, is only logged
			// here.
			Log.e("error", e.getMessage());
		}

		// The order is output stream, input stream, socket; each is null if the adapter is missing
		// or disabled, no device matched, or the connect failed.
		return new Object[] {outputStream, inputStream, clientSocket};
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread with the array built above.
		listener.onResult(result);
	}

}
