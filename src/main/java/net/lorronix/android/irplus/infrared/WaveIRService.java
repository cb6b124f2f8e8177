/*
 * Turns an IR code into audio samples and plays them through an AudioTrack. handleCommand scales
 * the parsed timings to microseconds and picks the carrier. playWave can raise the music volume,
 * then builds 16-bit stereo samples with buildWave, joins them to a pilot WAV asset and plays the
 * result. The track and its bytes are kept so that a later call can tell whether the last playback
 * has ended.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.util.Arrays;

import app.mivator.DeviceStore;
import app.codec.IrCodeConverter;
import app.settings.SettingsManager;
import app.util.ArrayUtils;
import net.lorronix.android.irplus.R;

/**
 * plays the infrared signal as a waveform on the audio output
 */
public class WaveIRService extends IrService {
	private AudioTrack track;
	private byte[] lastWave;

	/**
	 * Entries alternate pulse and gap in microseconds, and Math.abs counts negative ones by size.
	 * Each pulse becomes a sine, a square with square1, or half the frequency with square2. For
	 * example, at 48000 Hz a 560 µs pulse is round(26.88) = 27 samples, or 108 bytes in 16-bit
	 * stereo. With invert the final gap is left out of both the size and the output.
	 */
	private byte[] buildWave(double freq, double[] wavLengthInMicros, int sampleRate, int bitsPerSample, int channels, boolean bigEndian, boolean invert, boolean square1, boolean square2) {
		if (wavLengthInMicros == null || wavLengthInMicros.length == 0)
			return null;

		double samplesPerMicro = sampleRate / 1e6;

		int len = wavLengthInMicros.length;
		if (invert)
			len = len - 1; // skip the last gap timing

		// prepare dataLen
		int dataLen = 0;
		int[] sampleCounts = new int[len];
		for (int i = 0; i < sampleCounts.length; i++) {
			sampleCounts[i] = (int) Math.round(Math.abs(wavLengthInMicros[i] * samplesPerMicro));
			dataLen += sampleCounts[i];
		}

		double samplesPerPeriod = sampleRate / freq;
		byte[] dataBuffer = new byte[(dataLen * bitsPerSample / 8) * channels];
		int bufferOffset = 0;

		for (int i = 0; i < wavLengthInMicros.length - 1; i += 2) {
			// generate all (+samples) pulse samples for current record
			for (int j = 0; j < sampleCounts[i]; j++) {
				// d counts carrier periods; its fractional part is the phase. For example, at
				// 48000 Hz with a 38000 Hz carrier, sample 3 gives d = 2.375 and phase 0.375.
				double d = (j / (square2 ? 2 * samplesPerPeriod : samplesPerPeriod));

				double sampleSine = Math.sin((d - (int) d) * Math.PI * 2);

				// update for square wave
				if (square1) {
					if ((d - (int) d) < .5)
						sampleSine = -1;
					else
						sampleSine = +1;
				}

				if (bitsPerSample == 8) {
					// The 8-bit peak is 127; the second channel gets the negated sample, so the
					// two outputs swing in opposite directions.
					int maxValue = (1 << (bitsPerSample - 1)) - 1;
					int value = (int) Math.round(sampleSine * maxValue);
					dataBuffer[bufferOffset++] = (byte) value;
					if (channels == 2)
						dataBuffer[bufferOffset++] = (byte) -value; // invert for stereo
				} else {
					int maxValue = Short.MAX_VALUE;
					int value = (int) Math.round(sampleSine * maxValue);
					// Masking keeps the two's-complement bytes of negative values, so -1 is
					// written as 0xFF 0xFF in either order.
					if (bigEndian) {
						dataBuffer[bufferOffset++] = (byte) ((value & 0xff00) >> 8);
						dataBuffer[bufferOffset++] = (byte) (value & 0x00ff);
					} else {
						dataBuffer[bufferOffset++] = (byte) (value & 0x00ff);
						dataBuffer[bufferOffset++] = (byte) ((value & 0xff00) >> 8);
					}
					if (channels == 2) {
						value = -value; // invert for stereo
						if (bigEndian) {
							dataBuffer[bufferOffset++] = (byte) ((value & 0xff00) >> 8);
							dataBuffer[bufferOffset++] = (byte) (value & 0x00ff);
						} else {
							dataBuffer[bufferOffset++] = (byte) (value & 0x00ff);
							dataBuffer[bufferOffset++] = (byte) ((value & 0xff00) >> 8);
						}
					}
				}
			}

			// silence for gap record if not last one
			if (!invert || i < wavLengthInMicros.length - 2) {
				// Gap samples are filled with the byte 1, so a 16-bit gap sample reads as 0x0101 =
				// 257, not zero.
				for (int j = 0; j < sampleCounts[i + 1]; j++) {
					for (int k = 0; k < channels; k++) {
						dataBuffer[bufferOffset++] = 1; // assumption: 8b or 16b format
						if (bitsPerSample == 16)
							dataBuffer[bufferOffset++] = 1;
					}
				}
			}
		}
		return dataBuffer;
	}

	private void playWave(int frequency, int[] wavLengthInMicros) {

		try {
			int maxvol, currvol;

			maxvol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			currvol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Defaults to true, so the music volume is raised to maximum unless the setting is
			// off; errors here are printed and playback still goes on.
			boolean turnup = (Boolean) SettingsManager.getInstance(context).get("ALWAYS_MAXOUT_VOLUME_IR_WAVE", true);

			// turn up volume if turnup is set and current volume is not maxvol
			if (turnup && (currvol < maxvol))
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxvol, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (track != null) {
				// 16-bit stereo uses 4 bytes per frame, so lastWave.length / 4 is the frame count.
				// The old track is released only at its start or its end, and while it is
				// mid-playback this code is dropped.
				if (track.getPlaybackHeadPosition() == lastWave.length / 4 || track.getPlaybackHeadPosition() == 0)
					track.release();
				else
					return;
			}

			int sampleRate = 48000;

			// sending 16b data
			int bitsPerSample = 16;

			int channels = 2;

			// build wave
			byte[] wavdatapart = buildWave(frequency, ArrayUtils.toDoubles(wavLengthInMicros), sampleRate, bitsPerSample, channels, false, false, false, false);
			byte[] wavfile = new DeviceStore(context).readAsset("wave/pilot.wav");

			// combine the pilot wav with the generated samples
			byte[] finalwav = ArrayUtils.withHeader(wavfile, wavdatapart);

			// On API 23 and later a builder with game usage is used, and older versions use the
			// stream constructor. Both are sized to the whole buffer, which is written in one call
			// before play.
			AudioTrack audiotrack;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				audiotrack = new AudioTrack.Builder().setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).setAudioFormat(
						new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(sampleRate).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build()).setBufferSizeInBytes(
						finalwav.length).build();
			else
				//noinspection deprecation
				audiotrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, finalwav.length, AudioTrack.MODE_STATIC);

			audiotrack.write(finalwav, 0, finalwav.length);
			audiotrack.play();

			track = audiotrack;
			lastWave = finalwav;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean handleCommand(int frequency, String irCode, int delay) {
		try {
			if (super.handleCommand(frequency, irCode, delay))
				return true;

			int[] parsedCode = IrCodeConverter.parseTimings(irCode);

			// build wave
			// cut the signature part; the last gap stays, as buildWave emits pulses and gaps in pairs
			int[] timing = Arrays.copyOfRange(parsedCode, 1, parsedCode.length);

			// time factor to multiply to get timing in microseconds
			int mFactor = 1000000 / parsedCode[0];
			for (int i = 0; i < timing.length; i++)
				timing[i] *= mFactor;

			// LED type 1 plays at half the carrier frequency
			int ledOption = (Integer) SettingsManager.getInstance(context).get("IRBLASTER_LED_TYPE", 0);

			// play the built wave
			playWave(ledOption == 1 ? frequency / 2 : frequency, timing);
		} catch (Exception e) {
			errors.add(context.getResources().getString(R.string.error_bad_ir_code));
		}
		return true;
	}

	WaveIRService(Context ctx) {
		super();
		context = ctx;
		audioFeedbackSent = true;
		audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	}

	private AudioManager audioManager;
}
