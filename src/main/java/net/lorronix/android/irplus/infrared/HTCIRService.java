/*
 * Sends IR codes through HTC's native JNI interface. The constructor tries to load the native
 * library and records success in nativeLoaded. handleCommand strips the first and last parsed
 * entries and passes the frame to transmitIR.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import com.htc.htcircontrol.HtcIrData;

import java.util.Arrays;

import app.codec.IrCodeConverter;
import app.util.ArrayUtils;
import net.lorronix.android.irplus.R;

public class HTCIRService extends IrService {
	@Override
	protected boolean handleCommand(int frequency, String irCode, int delay) {
		try {
			// This is the only path that returns false; every other path reports the command as
			// handled.
			if (!nativeLoaded)
				return false;

			if (super.handleCommand(frequency, irCode, delay))
				return true;

			int[] parsedCode = IrCodeConverter.parseTimings(irCode);

			// skip the first and the last entry
			int[] timing = Arrays.copyOfRange(parsedCode, 1, parsedCode.length - 1);

			transmitIR(new HtcIrData(2, frequency, ArrayUtils.toFrame(timing)));
		} catch (Exception e) {
			errors.add(context.getResources().getString(R.string.error_no_infrared_emitter));
		} catch (UnsatisfiedLinkError e) {
			errors.add("UnsatisfiedLinkError/HTC-api not found! Use Stock-HTC or 4.4 CustomROM");
		}
		return true;
	}

	public HTCIRService(Context ctx) {
		super();

		try {
			System.loadLibrary("htcirinterface_jni");

			nativeLoaded = true;
		} catch (Exception | java.lang.UnsatisfiedLinkError e) {
			errors.add(e.getMessage());
		}

		context = ctx;
	}

	boolean nativeLoaded = false;
	public static native int transmitIR(HtcIrData htcIRData);
}
