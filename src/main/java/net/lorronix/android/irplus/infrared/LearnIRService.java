/*
 * Learns and sends IR codes through an HTCIRManager, which the constructor creates and starts.
 * onStartLearning asks the manager to learn. The manager writes results into status and calls
 * onStopLearning when learning ends. onStopLearning cancels and passes any learned frequency and
 * frame to the activity. Sending strips the first and last parsed entries and transmits from a
 * worker thread.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import java.util.Arrays;

import app.codec.IrCodeConverter;
import app.util.ArrayUtils;
import net.lorronix.android.irplus.LearnDeviceActivity;

public class LearnIRService extends IrService {
	private HTCIRManager irManager;

	static HTCIRManager getIrManager(LearnIRService i) {
		return i.irManager;
	}

	@Override
	protected boolean handleCommand(final int frequency, final String irCode, int delay) {
		try {
			if (super.handleCommand(frequency, irCode, delay))
				return true;

			int[] parsedCode = IrCodeConverter.parseTimings(irCode);
			final int[] timing = Arrays.copyOfRange(parsedCode, 1, parsedCode.length - 1);

			// sending IR through new thread not to block UI thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						getIrManager(LearnIRService.this).transmitCommand(frequency, ArrayUtils.toFrame(timing));
						// The sleep blocks only this worker thread, after the transmission is
						// already queued on the main handler.
						Thread.sleep(500);
					} catch (Exception e) {
						errors.add("Error while sending IR code: " + e.getMessage());
					}
				}
			}).start();
		} catch (Exception e) {
			errors.add("Error while sending IR code: " + e.getMessage());
		}
		return true;
	}

	public LearnIRService(Context ctx) {
		super();
		context = ctx;
		supportsLearning = true;

		try {
			irManager = new HTCIRManager(this);
			irManager.start();
		} catch (Exception e) {
			errors.add("Error while initializing IR API: " + e.getMessage());
		}
	}

	public LearnDeviceActivity activity;

	@Override
	public void onStartLearning(LearnDeviceActivity act) {
		activity = act;
		// Without a manager the construction error stays recorded and nothing is learned.
		if (irManager != null)
			irManager.learnCommand(60);
	}

	@Override
	public void onStopLearning(LearnDeviceActivity act) {
		activity = act;
		if (irManager != null)
			irManager.cancelCommand();

		// if some IR data received
		if (irManager != null && irManager.lastResult != null) {
			int freq = irManager.lastResult.getFrequency();
			int[] timings = irManager.lastResult.getFrame();
			act.onLearnedRawCode(freq, timings);
			// Cleared so that a later stop cannot deliver the same frame a second time.
			irManager.lastResult = null;
		}
	}

	public String status = "";
}
