/*
 * Sends IR codes to an HTTP server. handleCommand parses the code, drops the first and last
 * entries and scales the timings to microseconds. sendToServer then appends carrier and code
 * parameters to the configured server address and fires the request asynchronously.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import java.net.URL;
import java.util.Arrays;

import app.codec.IrCodeConverter;
import app.mivator.HttpSendTask;
import app.settings.SettingsManager;
import app.util.ArrayUtils;
import net.lorronix.android.irplus.R;

public class HttpIRService extends IrService {
	private void sendToServer(int frequency, int[] timings, int delay) {
		try {
			int[] frame = ArrayUtils.toFrame(timings);

			String str = (String) SettingsManager.getInstance(context).get("HTTP_IR_ENCODER_SERVER", "http://127.0.0.1:8080");

			str += "?carrier=" + frequency;
			// For example, a frame printing as [9000, 4500, 560] becomes code=9000+4500+560.
			str += "&code=" + Arrays.toString(frame).replace("[", "").replace("]", "").replace(", ", "+");

			URL url = new URL(str);
			// Sent asynchronously; delay goes to the task.
			new HttpSendTask().execute(url, delay);
		} catch (Exception e) {
			errors.add(context.getResources().getString(R.string.error_network_operation));
		}
	}

	@Override
	protected boolean handleCommand(int frequency, String irCode, int delay) {
		try {
			if (super.handleCommand(frequency, irCode, delay))
				return true;

			int[] parsedCode = IrCodeConverter.parseTimings(irCode);

			int[] timing = Arrays.copyOfRange(parsedCode, 1, parsedCode.length - 1); // cut signature part and last gap

			// time factor to multiply to get timing in microseconds
			int mFactor = 1000000 / parsedCode[0];
			for (int i = 0; i < timing.length; i++)
				timing[i] *= mFactor;

			sendToServer(frequency, timing, delay);
		} catch (Exception e) {
			errors.add(context.getResources().getString(R.string.error_bad_ir_code));
		}
		return true;

	}

	public HttpIRService(Context ctx) {
		super();
		context = ctx;
	}
}
