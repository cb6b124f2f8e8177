package app.mivator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import app.settings.SettingsManager;

/**
 * The Class BluetoothPollTask. Used to poll paired Bluetooth device via RFComm stream socket
 * (Serial port emulation).
 */
public class BluetoothPollTask extends AsyncTask {

	/** The running poll status. */
	private volatile boolean running = true;
	
	/** The listener. */
	public ConnectionListener listener = null;
	
	/** The data. */
	private ArrayList data = new ArrayList();
	
	/**
	 * Parses the input buffer.
	 */
	private void parseBuffer() {
		try {

			// The whole accumulated buffer is decoded on every read, so a learn block split across
			// reads is found once both markers have arrived. Bytes are kept until a block parses
			// or parsing throws.
			String newCodeStr = new String(this.toByteArray(data), 0, this.toByteArray(data).length, "UTF-8");

			String tmpStr = "";
			if(newCodeStr.contains("STARTLEARN")) {
				if(newCodeStr.contains("ENDLEARN")) {
					// The code text runs from after the first "]:" up to "ENDLEARN". If "]:" is
					// absent, indexOf gives -1, so the start is 1.
					tmpStr = newCodeStr.substring(newCodeStr.indexOf("]:")+2, newCodeStr.indexOf("ENDLEARN"));
					// Signs and commas become separators, so "+9000 -4500,560" becomes "9000 4500
					// 560".
					tmpStr = tmpStr.replace("+"," ").replace("-", " ").replace(",", " ");
					tmpStr = tmpStr.replaceAll("\\s+", " ").trim();
					tmpStr = tmpStr.replace("ENDLEARN", "");
					String[] codes = tmpStr.split(" ");
					List<String> nums = new ArrayList<String>();
					for(String code : codes) {
						// Only values from 121 to 199999 are kept. A non-numeric token throws, and
						// the catch clears the buffer, dropping the block.
						if(Integer.parseInt(code) > 120 && Integer.parseInt(code) < 200000) nums.add(code);
					}
					tmpStr = TextUtils.join(" ", nums);
					// Only the bytes up to the end of this block are removed; those of a following
					// block stay for the next read.
					data.subList(0, new String(this.toByteArray(data), "ISO-8859-1").indexOf("ENDLEARN") + "ENDLEARN".length()).clear();
					// A block with fewer than five values is dropped without notice, because it is
					// already removed from the buffer.
					if(nums.size() > 4) listener.onStatus("NEW_CODE_DETECTED|" + tmpStr);
				}
			}

		} catch(Exception e) {
			/* Catch parse exceptions to prevent crash */
			data.clear();
		}
	}
	
	/**
	 * To byte array.
	 *
	 * @param data the data to convert
	 * @return the byte[] data array
	 */
	public static byte[] toByteArray(List data) {

		int j = data.size();
		byte[] byteArray = new byte[j];
		for (int i = 0; i < j; i++) {
			// Every element must be a Byte. The cast unboxes it.
			byteArray[i] = (byte)data.get(i);
		}

		return byteArray;
	}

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
					String selectedBDAddr = (String) SettingsManager.getInstance(applicationContext).get("BLUETOOTH_IR_BD_ADDR", "00:00:00:00:00:00");
					// A non-null params[1] overrides the saved address, so params needs at least
					// two entries.
					if(params[1] != null) selectedBDAddr = (String)params[1];
					boolean foundPairedDevice = false;
					Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
					while(iterator.hasNext()) {
						BluetoothDevice device = iterator.next();
						if(device.getAddress().equals(selectedBDAddr)) {
							clientSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
							clientSocket.connect();
							outputStream = clientSocket.getOutputStream();
							inputStream = clientSocket.getInputStream();
							// Listener calls from here run on the background thread, not the UI
							// thread.
							listener.onStatus("BT_CONNECTED");
							foundPairedDevice = true;
						}
					}
					if(foundPairedDevice == false) listener.onResult("BT_NOT_CONNECTED");

				} else {
					listener.onStatus("BT_NOT_CONNECTED");
					listener.onResult("BT_NOT_CONNECTED");
				}

			}

		} catch(Exception e) {
			Log.e("error", e.getMessage());
			listener.onStatus("BT_NOT_CONNECTED");
			listener.onResult("BT_NOT_CONNECTED");
		}

		while (running) {
			
			if(this.isCancelled()) {
				try {
					// running is cleared before closing, so the loop ends even when close throws,
					// for example on null streams after a failed connect. The socket is closed
					// first, so a failed connect does not leave it open.
					running = false;
					clientSocket.close();
					outputStream.close();
					inputStream.close();
					// Reported here because a cancelled AsyncTask calls onCancelled, not
					// onPostExecute.
					listener.onResult("BT_NOT_CONNECTED");
					continue;
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
			
			byte[] buffer = new byte[1024];
			int bytes;
			
			try {
				if(inputStream != null) {
					// Checking available() keeps read from blocking, so the cancel check at the
					// top is reached again.
					if (inputStream.available() > 0) {
						bytes = inputStream.read(buffer, 0, 1024);
						for(int i = 0; i < bytes; i++) data.add(buffer[i]);
						this.parseBuffer();
					}
				}
			} catch(IOException e) {
				Log.e("BTPOLL", "Exception while polling input stream! ", e);
			}
		}
		
		return new Object[] {outputStream, inputStream};
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		listener.onResult(result);
	}

}
