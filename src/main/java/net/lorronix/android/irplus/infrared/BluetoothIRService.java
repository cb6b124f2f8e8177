/*
 * Sends IR codes over Bluetooth as 16-bit timing values. The constructor starts an asynchronous
 * connect, and its onResult callback fills in the output stream, input stream and socket.
 * handleCommand turns a code into clamped ints and hands the bytes to sendBytes, which waits for
 * the connect task whenever the streams are missing. Any failure while sending closes everything
 * and clears the streams, so the next send reconnects.
 */
package net.lorronix.android.irplus.infrared;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

import app.codec.IrCodeConverter;
import app.mivator.BluetoothConnectTask;
import app.mivator.ConnectionListener;
import app.util.ArrayUtils;
import net.lorronix.android.irplus.R;

public class BluetoothIRService extends IrService implements ConnectionListener {
	/**
	 * An exception from any close, including one on a stream not yet set, is only printed and
	 * skips the closes after it.
	 */
	public void disconnect() {
		try {
			inputStream.close();
			outputStream.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BluetoothIRService(Context ctx) {
		super();
		context = ctx;
		if (outputStream == null)
			connect();
	}

	private BluetoothSocket socket;
	private BluetoothConnectTask connTask;
	/**
	 * Set after each write and cleared only when a byte is waiting on the input stream, so a new
	 * code is dropped until the receiver has answered the previous one.
	 */
	boolean busy = false;
	private OutputStream outputStream;
	private InputStream inputStream;

	@Override
	public void onStatus(Object o) {
	}

	/**
	 * Runs asynchronously; the streams stay null until onResult, or until a send waits for the
	 * task's result.
	 */
	private void connect() {
		try {
			connTask = new BluetoothConnectTask();
			connTask.listener = this;
			connTask.execute(context);
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}
	}

	private void sendBytes(byte[] bytes) {

		try {
			// A send waits for the pending connection; a new one starts only after the last has
			// finished.
			if (outputStream == null || inputStream == null) {
				if (connTask.getStatus() == AsyncTask.Status.FINISHED)
					connect();
				onResult(connTask.get());
			}

			if (inputStream.available() > 0) {
				// a char found - discard it to free up
				inputStream.read();
				busy = false;
			}

			if (busy)
				return;

			outputStream.write(bytes);
			busy = true;
		} catch (Exception e) {
			// Closing the socket and clearing the streams makes the next send reconnect.
			disconnect();
			outputStream = null;
			inputStream = null;
			errors.add(context.getResources().getString(R.string.error_network_operation));
		}
	}

	@Override
	protected boolean handleCommand(int frequency, String irCode, int delay) {
		try {
			if (super.handleCommand(frequency, irCode, delay))
				return true;

			int[] parsedCode;
			// The appended -1 is an end marker that the loop below maps to 65535; real timings are
			// capped at 65534, so they can never equal the marker.
			String hexCode = IrCodeConverter.joinTimings(irCode, " ", true, true) + " -1 ";

			parsedCode = ArrayUtils.splitInts(hexCode, " ");

			for (int i = 0; i < parsedCode.length; i++) {
				if (parsedCode[i] >= 65535)
					parsedCode[i] = 65534;

				if (parsedCode[i] == -1) {
					parsedCode[i] = 65535;
				}
			}

			sendBytes(ArrayUtils.toBytes(parsedCode));
		} catch (Exception e) {
			errors.add(context.getResources().getString(R.string.error_bad_ir_code));
		}

		return true;
	}

	@Override
	public void onResult(Object result) {
		// Expects an array of output stream, input stream and socket in that order; the connected
		// message is added only when an output stream came back.
		Object[] oArray = (Object[]) result;
		outputStream = (OutputStream) oArray[0];
		inputStream = (InputStream) oArray[1];
		socket = (BluetoothSocket) oArray[2];
		if (outputStream != null)
			errors.add("Connected to Bluetooth.");
	}
}
