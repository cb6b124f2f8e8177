/*
 * Base class for command senders: it runs stored entries one by one and handles the entry kinds
 * that need no infrared hardware. sendAll clears the shared errors list, waits each entry's pause,
 * passes the entry to handleCommand and then gives haptic and sound feedback. handleCommand
 * recognises the HTTP_GET, WEBSOCKET, ADB_EVENT and ADB_SENDEVENT prefixes and returns true once
 * it has consumed one. Subclasses call it first and treat the entry as infrared only when it
 * returns false.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.codec.AdbEventSender;
import app.codec.HttpRequester;
import app.mivator.LoggingSocketClient;
import app.remote.SoundPlayer;
import app.remote.StoredEntry;
import app.settings.SettingsManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorronix.android.irplus.LearnDeviceActivity;
import net.lorronix.android.irplus.R;
import net.lorronix.android.irplus.entities.IRCodeFormat;

public abstract class IrService {
    Context context = null;
    Vibrator vibrator = null;
    /**
     * Shared with subclasses, cleared at the start of each sendAll and returned by reference, so a
     * caller keeping the result sees it emptied by the next call.
     */
    List errors = new ArrayList<String>();
    SoundPlayer soundPlayer = new SoundPlayer();
    boolean audioFeedbackSent = false;
    public boolean supportsLearning = false;

    /**
     * Looks up the system vibrator on first use and caches it.
     */
    private Vibrator getVibrator() {
        if (vibrator == null) {
            this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return this.vibrator;
    }

    private void playKeypressSound() {
        // Read from settings on every call, so a change applies from the next command.
        boolean doAudio = (Boolean) SettingsManager.getInstance(context).get("AUDIO_FEEDBACK_ONSEND", Boolean.FALSE);
        if (!this.audioFeedbackSent && doAudio) {
            this.soundPlayer.play(context, R.raw.keypressstandard);
        }
    }

    private void vibrate() {
        // The setting is doubled for the pulse length: the default 50 gives 100 ms, and zero or
        // less turns vibration off.
        int hapticFeedback = (Integer) SettingsManager.getInstance(context).get("VIBRATION_LENGTH", 50);
        if (hapticFeedback > 0) {
            if (getVibrator().hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AudioAttributes AUDIO_ATTRIBUTES = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build();

                    VibrationEffect VIBRATION_EFFECT = VibrationEffect.createOneShot((hapticFeedback * 2), VibrationEffect.DEFAULT_AMPLITUDE);

                    getVibrator().vibrate(VIBRATION_EFFECT, AUDIO_ATTRIBUTES);
                } else {
                    getVibrator().vibrate((hapticFeedback * 2));
                }
            }
        }
    }

    public void onStartLearning(LearnDeviceActivity activity) {
    }

    public void onStopLearning(LearnDeviceActivity activity) {
    }


    public List sendAll(List commands) {
        this.errors.clear();
        Iterator it = commands.iterator();
        while (it.hasNext()) {
            StoredEntry tEntry = (StoredEntry) it.next();
            // The entry's pause is a delay in milliseconds before each command. HttpIRService
            // skips that delay here.
            if (!(this instanceof HttpIRService)) {
                SystemClock.sleep(tEntry.pause);
            }
            handleCommand(tEntry.frequency, tEntry.code, tEntry.pause);
            // Feedback runs after every entry, whether or not sending it failed.
            vibrate();
            playKeypressSound();
        }
        return this.errors;
    }


    /**
     * Returns true when the entry starts with a known prefix, even if sending failed; false leaves
     * the entry to the subclass.
     */
    protected boolean handleCommand(int frequency, String entry, int tdelay) {
        if (entry.startsWith(IRCodeFormat.HTTP_GET.name())) {
            try {
                // replaceAll strips every occurrence of the prefix name, and the remainder is sent
                // as the request.
                HttpRequester.send(this.context, entry.replaceAll(IRCodeFormat.HTTP_GET.name(), ""));
            } catch (Exception e) {
                this.errors.add(this.context.getResources().getString(R.string.error_network_operation));
            }
            return true;
        } else if (entry.startsWith(IRCodeFormat.WEBSOCKET.name())) {
            try {

                // Fields are separated by ';': items[1] is the payload and items[2] the server
                // URI. The URI is only read when a client is created, so an open client keeps its
                // first server.
                String[] items = entry.split(";");
                if (webSocketClient == null)
                    webSocketClient = new LoggingSocketClient(new URI(items[2]));
                // An open client is reused across commands. A closed one is replaced with a new
                // client, which is connected before the payload is sent.
                if (!
                        webSocketClient.isOpen()) {
                    webSocketClient = new LoggingSocketClient(new URI(items[2]));
                    webSocketClient.connectBlocking();
                }
                webSocketClient.send(items[1]);


            } catch (Exception e) {
                this.errors.add(this.context.getResources().getString(R.string.error_network_operation));
            }
            return true;
        } else if (entry.startsWith(IRCodeFormat.ADB_EVENT.name())) {
            try {
                String[] items = entry.split(";");
                AdbEventSender.getInstance(context).
                        send(items[1], items[2], false);
            } catch (Exception e) {
                this.errors.add(this.context.getResources().getString(R.string.error_network_operation));
            }
            return true;
        } else if (entry.startsWith(IRCodeFormat.ADB_SENDEVENT.name())) {
            try {
                // Same fields as ADB_EVENT; only the last argument to send differs, true here and
                // false there.
                String[] items = entry.split(";");
                AdbEventSender.getInstance(context).
                        send(items[1], items[2], true);
            } catch (Exception e) {
                this.errors.add(this.context.getResources().getString(R.string.error_network_operation));
            }
            return true;
        } else return false;

    }

    /**
     * Kept across commands and sendAll calls so one connection can serve several entries.
     */
    LoggingSocketClient webSocketClient;
}
